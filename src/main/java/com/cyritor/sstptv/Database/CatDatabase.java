/*
 * Reads the category titles the user hid from a SQLite file in the app's files directory. Each
 * read opens the file, creates the three tables if the file did not exist, queries one table and
 * closes everything before returning.
 */
package com.cyritor.sstptv.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Vector;

/**
 * The category titles the user hid: cattable (live TV), movietable and seriestable. Tables are
 * created only when the file is new.
 */
public class CatDatabase {

    Context context;

    public CatDatabase(Context context) {
        this.context = context;
    }

    private SQLiteDatabase openDatabase() {
        File dbfile = new File(context.getFilesDir(), "categories.db");
        // This check has to run before openOrCreateDatabase, because that call creates the file
        // and the check would then always report an existing file.
        boolean isNew = !dbfile.exists();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        if (isNew) {
            // UNIQUE on title means a table can hold each title only once.
            db.execSQL("CREATE TABLE main.cattable (pk_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title VARCHAR(500) NOT NULL UNIQUE)");
            db.execSQL("CREATE TABLE main.movietable (pk_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title VARCHAR(500) NOT NULL UNIQUE)");
            db.execSQL("CREATE TABLE main.seriestable (pk_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, title VARCHAR(500) NOT NULL UNIQUE)");
        }
        return db;
    }

    /**
     * The titles stored in table, one of cattable, movietable or seriestable.
     */
    public Vector<String> getCategoryData(String table) {
        Vector<String> titles = new Vector<String>();
        SQLiteDatabase db = openDatabase();
        // The table name is joined straight into the SQL, so callers must pass exactly cattable,
        // movietable or seriestable.
        Cursor cursor = db.rawQuery("SELECT title FROM main." + table, null);
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(0));
        }
        // Both the cursor and the connection are closed on every successful read, so no handle
        // stays open between calls.
        cursor.close();
        db.close();
        return titles;
    }
}
