/*
 * Keeps a local SQLite file of server rows and turns them into Server objects. One shared instance
 * is made with createInstance(context) and fetched later with getInstance(), which returns null
 * until createInstance has run. getServers and updateServer each open the file on first use
 * through openDatabase. When the file does not yet exist, openDatabase creates a servers table and
 * a channels table and seeds ten blank server rows with ids 1 to 10. getServers rebuilds both its
 * returned vector and Server's own static registry from those rows, while updateServer overwrites
 * one row by id.
 */
package com.cyritor.sstptv.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyritor.sstptv.Server;

import java.io.File;
import java.util.Vector;

public class ServerDatabase {
    /**
     * Shared instance; stays null until createInstance is first called.
     */
    static ServerDatabase instance;

    /**
     * Returns the existing instance on every later call, so a context passed after the first call
     * is ignored.
     */
    public static ServerDatabase createInstance(Context context) {
        if (instance==null){
            instance = new ServerDatabase(context);
        }
        return instance;
    }

    public static ServerDatabase getInstance() {
        return instance;
    }

    Context context;
    SQLiteDatabase db=null;
    public ServerDatabase(Context context) {
        this.context=context;
    }

    /**
     * Reuses the open handle when there is one. The existence check runs before opening because
     * openOrCreateDatabase creates the file, so checking afterwards could no longer tell a new
     * file from an old one.
     */
    synchronized private boolean openDatabase() {
        if(db!=null)
            if(db.isOpen())
                return true;
        File dbfile = new File(context.getFilesDir(),"bsmarttv2"+".db");

        if (!dbfile.exists())
        {
            db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

            // pk_id has no AUTOINCREMENT here because the seed rows below set it explicitly.
            String sql="CREATE  TABLE main.servers (pk_id INTEGER PRIMARY KEY NOT NULL , server VARCHAR(100) NOT NULL, servername VARCHAR(100) NOT NULL, mac VARCHAR(50), user VARCHAR(100), password VARCHAR(100), use_credential INTEGER, is_active INTEGER )";
            db.execSQL(sql);

            sql="CREATE  TABLE main.channels (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , server_id INTEGER NOT NULL, channel VARCHAR(100) NOT NULL )";
            db.execSQL(sql);

            // Seeds ten empty slots with ids 1 to 10 and both flags 0. updateServer only issues
            // UPDATE, so these seeded rows are the only rows it can change; an id such as 11
            // matches nothing and writes nothing.
            sql="INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(1,'','', '', '', '', 0, 0)";
            db.execSQL(sql);
            sql="INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(2,'','', '', '', '', 0, 0)";
            db.execSQL(sql);
            sql="INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(3,'','', '', '', '', 0, 0)";
            db.execSQL(sql);
            sql="INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(4,'','', '', '', '', 0, 0)";
            db.execSQL(sql);
            sql="INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(5,'','', '', '', '', 0, 0)";
            db.execSQL(sql);
            sql="INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(6,'','', '', '', '', 0, 0)";
            db.execSQL(sql);
            sql="INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(7,'','', '', '', '', 0, 0)";
            db.execSQL(sql);
            sql="INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(8,'','', '', '', '', 0, 0)";
            db.execSQL(sql);
            sql="INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(9,'','', '', '', '', 0, 0)";
            db.execSQL(sql);
            sql="INSERT INTO main.servers (pk_id, server,servername, mac, user, password, use_credential, is_active) VALUES(10,'','', '', '', '', 0, 0)";
            db.execSQL(sql);

        }
        else {
            db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        }

        return db!=null&&db.isOpen();
    }

    /**
     * Clears Server's static registry before querying, so afterwards it holds exactly the rows
     * just read. Returns null when the database cannot be opened, and in that case the registry
     * has already been emptied.
     */
    public synchronized  Vector<Server> getServers()
    {
        Vector<Server> servers = new Vector<Server>();
        Server.clear();
        if(openDatabase())
        {
            String sql="SELECT * FROM main.servers";
            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()){
                int serverId = cursor.getInt(cursor.getColumnIndex("pk_id"));
                String serverUrl = cursor.getString(cursor.getColumnIndex("server"));
                String servername = cursor.getString(cursor.getColumnIndex("servername"));
                String user = cursor.getString(cursor.getColumnIndex("user"));
                String password = cursor.getString(cursor.getColumnIndex("password"));
                int useCredential = cursor.getInt(cursor.getColumnIndex("use_credential"));
                int isActive = cursor.getInt(cursor.getColumnIndex("is_active"));
                String mac = cursor.getString(cursor.getColumnIndex("mac"));
                Server server = new Server(serverId,serverUrl,servername,mac);
                // A credential is attached only when both user and password are non-empty, and
                // use_credential counts only then. For example, user "a" with password "" and
                // use_credential 1 yields a server with no credential. Rows written by this class
                // hold text, never SQL NULL, because the seed rows use '' and updateServer stores
                // String.valueOf.
                if (!user.isEmpty() && !password.isEmpty()){
                    server.setCredential(user,password);
                    if (useCredential != 0)
                        server.useCredential(true);
                }
                if (isActive != 0)
                    server.setActive(true);
                servers.add(server);
                // Registers the server in the same static registry that was cleared at the start
                // of the call.
                Server.addServer(server);
            }
            cursor.close();

        }
        else
            return null;
        return servers;
    }

    /**
     * The two flags and the id are ints and are concatenated into the statement, while the five
     * strings are bound. Nothing happens when the database cannot be opened, and the caller is not
     * told how many rows changed.
     */
    public synchronized void updateServer(int pk_id,String svr,String svrname,String mac,String user,String pass,int use_credential,int is_active)
    {
        if(openDatabase())
        {
            // values are bound as parameters; String.valueOf keeps null stored as text "null"
            String sql="UPDATE main.servers SET server=?,servername=?,mac=?,user=?,password=?"
                    +",use_credential="+use_credential+",is_active="+is_active
                    +"  WHERE pk_id="+pk_id;

            db.execSQL(sql, new Object[]{String.valueOf(svr), String.valueOf(svrname), String.valueOf(mac),
                    String.valueOf(user), String.valueOf(pass)});

        }
    }


}
