/*
 * Opens the SQLite database tug.db at version 1 and creates a tug_task table holding one row per
 * download task, with an index on URL and status. One shared helper is kept in a static field that
 * callers set and read.
 */
package me.torrenor.mobilecg.tug.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TugDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static TugDbHelper instance = null;


    /**
     * Replacing the helper closes the previous one first. Passing the current instance closes it
     * and then stores it again.
     */
    public static synchronized void setInstance(TugDbHelper tugDbHelper) {

        if(instance != null){
            instance.close();
            instance = null;
        }
        instance = tugDbHelper;
    }


    /**
     * Returns null until setInstance has been called.
     */
    public static synchronized TugDbHelper getInstance(){
        return instance;
    }



    public TugDbHelper(final Context context) {
        super(context, "tug.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Any exception from creating the table or index is printed and swallowed, so onCreate
        // returns normally either way.
        try {
            db.execSQL("CREATE TABLE tug_task ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _url VARCHAR, _local_path VARCHAR, _file_total_size BIGINT DEFAULT 0, _downloaded_size BIGINT DEFAULT 0, _file_type SMALLINT DEFAULT 0, _status SMALLINT DEFAULT 0, _priority SMALLINT DEFAULT 0, _progress SMALLINT DEFAULT 0 )");
            db.execSQL("CREATE INDEX tug_task_index ON tug_task (_url, _status)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Raising DB_VERSION would call this empty method and leave the existing schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){

    }


}
