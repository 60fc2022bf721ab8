/*
 * Keeps a second SQLite file, named by Constants.databaseFile, that holds a favourite table and a
 * loadedserversname table; only the second is used here. Each ServersDb instance holds its own
 * handle and opens it on first use. addServer inserts one name, and allServers reads every stored
 * name back.
 */
package com.cyritor.sstptv.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyritor.sstptv.Config.Constants;

import java.io.File;
import java.util.Vector;

public class ServersDb {

    Context context;
    SQLiteDatabase db=null;
    public ServersDb(Context context) {
        this.context=context;
    }

    /**
     * Creates both tables only when the file is new, for the same reason as in ServerDatabase:
     * openOrCreateDatabase would create the file before any later check.
     */
    private boolean openDatabase() {
        if(db!=null)
            if(db.isOpen())
                return true;
        File dbfile = new File(context.getFilesDir(), Constants.databaseFile);

        if (!dbfile.exists())
        {
            db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
            String sql="CREATE  TABLE main.favourite (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , channel VARCHAR(500) NOT NULL  UNIQUE )";
            db.execSQL(sql);
            sql="CREATE  TABLE main.loadedserversname (pk_id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , server VARCHAR(500) NOT NULL  UNIQUE )";
            db.execSQL(sql);
        }
        else {
            db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        }

        return db!=null&&db.isOpen();
    }

    public void addServer(String server)
    {
        if(openDatabase())
        {
            // Doubles single quotes so the name fits inside the SQL literal; a'b becomes 'a''b'.
            // The server column is UNIQUE, so adding a name that is already stored makes execSQL
            // throw an SQLException to the caller.
            server=server.replaceAll("'", "''");
            String sql="INSERT INTO main.loadedserversname (server) VALUES('"+server+"')";
            db.execSQL(sql);

        }
    }

    /**
     * Returns an empty vector both when the table is empty and when the database cannot be opened.
     */
    public Vector<String> allServers()
    {
        Vector<String> servers=new Vector<String>();
        if(openDatabase())
        {
            String sql="SELECT server FROM main.loadedserversname" ;
            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()){
               servers.add(cursor.getString(cursor.getColumnIndex("server")));
            }
            cursor.close();
        }
        return servers;
    }


}
