/*
 * Creates and versions the SQLite file that TrafficDao uses, which holds a single Traffic table of
 * per-day byte counters. A lazily created singleton lets every caller share one helper. Any
 * version change, up or down, drops the table and recreates it empty, so stored history does not
 * survive it.
 */
package com.bd.top.apps.internet.speed.meter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TrafficDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "speedmetertopapps.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Set on the first getInstance call without synchronisation; later calls return it whatever
     * context they pass.
     */
    private static TrafficDbHelper instance;

    private TrafficDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static TrafficDbHelper getInstance(Context context) {
        if (instance == null) instance = new TrafficDbHelper(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is INTEGER PRIMARY KEY, SQLite fills it in when an insert leaves it out; date
        // carries no unique constraint.
        String SQL_CREATE_TRAFFIC_TABLE = "CREATE TABLE Traffic ("
                + "id INTEGER PRIMARY KEY,"
                + "date INTEGER,"
                + "mobile_bytes_received INTEGER,"
                + "mobile_bytes_transmitted INTEGER,"
                + "total_bytes_received INTEGER,"
                + "total_bytes_transmitted INTEGER"
                + " )";

        db.execSQL(SQL_CREATE_TRAFFIC_TABLE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All existing rows are discarded; no old data is carried over to the new table.
        db.execSQL("DROP TABLE IF EXISTS Traffic");
        onCreate(db);
    }
}
