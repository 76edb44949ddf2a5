/*
 * Reads and writes daily traffic counters in the "Traffic" table, where rows are matched by a
 * start-of-day timestamp. A lazily created singleton opens one writable database through the
 * shared helper, so every caller reuses the same connection. getTrafficByDate rounds any time down
 * to local midnight before matching. getRecentTraffic builds on it to return a day-by-day series
 * that fills missing days with zeroed records. insertTraffic lets SQLite assign the id, and
 * updateTraffic finds its row by the id carried in the record.
 */
package com.bd.top.apps.internet.speed.meter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bd.top.apps.internet.speed.meter.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class TrafficDao {
    /**
     * Created on first use in getInstance without synchronisation; the context passed on that
     * first call is the one that opens the database.
     */
    private static TrafficDao instance;

    /**
     * Opened once in the constructor and kept open for the life of the singleton.
     */
    private SQLiteDatabase database;

    private TrafficDao(Context context) {
        TrafficDbHelper dbHelper = TrafficDbHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
    }

    public static TrafficDao getInstance(Context context) {
        if (instance == null) instance = new TrafficDao(context);
        return instance;
    }

    /**
     * Returns the first row whose date equals the local midnight of the given time, or null when
     * none matches. Example: any time from 00:00 to 23:59 on one day reduces to 00:00:00.000 of
     * that day, so all of them find the same row. No unique constraint guards date, and the sort
     * on date cannot separate rows that share one, so which duplicate comes first is left to
     * SQLite.
     */
    public TrafficRecord getTrafficByDate(long inputTimeInMillis)
    {
    	final String TRAFFIC_SELECTION = "date=?";
        final String TRAFFIC_SORT_ORDER = "date DESC";

        final String[] TRAFFIC_PROJECTION = {
                "id",
                "date",
                "mobile_bytes_received",
                "mobile_bytes_transmitted",
                "total_bytes_received",
                "total_bytes_transmitted"
        };

        // Rows are looked up by exact equality, so the query value must be normalised the same way
        // the stored dates are.
        long date = AppUtils.startOfDay(inputTimeInMillis);
        final String TRAFFIC_SELECTION_ARGS = String.valueOf(date);

        Cursor cursor = database.query("Traffic",
                TRAFFIC_PROJECTION,
                TRAFFIC_SELECTION,
                new String[] {TRAFFIC_SELECTION_ARGS},
                null,
                null,
                TRAFFIC_SORT_ORDER);

        if(cursor != null)
        if(cursor.moveToFirst()) {
            TrafficRecord record = new TrafficRecord();

            // Each column is located by name. Each field is then read in its own try block, so one
            // failing read leaves only that field at its default 0 and the rest of the record is
            // still filled.
            int iId = cursor.getColumnIndex("id");
            int iDate = cursor.getColumnIndex("date");
            int iMobileRecv = cursor.getColumnIndex("mobile_bytes_received");
            int iMobileTran = cursor.getColumnIndex("mobile_bytes_transmitted");
            int iTotRecv = cursor.getColumnIndex("total_bytes_received");
            int iTotTran = cursor.getColumnIndex("total_bytes_transmitted");

            try{
            record.id = cursor.getLong(iId);
        	}catch(Exception ex){ex.printStackTrace();}

        	try{
            record.date = cursor.getLong(iDate);
        	}catch(Exception ex){ex.printStackTrace();}

        	try{
            record.mobileBytesReceived = cursor.getLong(iMobileRecv);
        	}catch(Exception ex){ex.printStackTrace();}

        	try{
            record.mobileBytesTransmitted = cursor.getLong(iMobileTran);
        	}catch(Exception ex){ex.printStackTrace();}

        	try{
            record.totalBytesReceived = cursor.getLong(iTotRecv);
        	}catch(Exception ex){ex.printStackTrace();}

        	try{
            record.totalBytesTransmitted = cursor.getLong(iTotTran);
        	}catch(Exception ex){try{ ex.printStackTrace();}catch(Exception exx){exx.printStackTrace();}}

            // The cursor is closed on both the found and not-found paths before returning.
            cursor.close();
            return record;
        }
        else
        {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /**
     * Returns exactly `days` entries, newest first: index 0 is today, index 1 is yesterday, and so
     * on. A day with no stored row gets a fresh record with only date set and id 0, so the list
     * has no gaps. Example: days = 3 gives today, yesterday and the day before. Zero or a negative
     * value gives an empty list.
     */
    public ArrayList<TrafficRecord> getRecentTraffic(int days)
    {

        Calendar calendar = Calendar.getInstance();

        ArrayList<TrafficRecord> records = new ArrayList<>();

        for(int i = 0; i < days; i++)
        {
            // Steps back a day only after the first pass, so today is included; Calendar.add rolls
            // correctly across month and year boundaries.
            if (i > 0) calendar.add(Calendar.DAY_OF_YEAR, -1);
            TrafficRecord record = getTrafficByDate(calendar.getTimeInMillis());
            if(record == null) {
                record = new TrafficRecord();
                record.date = AppUtils.startOfDay(calendar.getTimeInMillis());
            }
            records.add(record);
        }
        return records;
    }

    /**
     * A null selection passed to delete matches every row, so the whole table is emptied.
     */
    public void clearAll()
    {
        String selection = null;

        String[] selectionArgs = null;

        database.delete("Traffic", selection, selectionArgs);
    }

    /**
     * id is not put, so SQLite assigns a new one from the INTEGER PRIMARY KEY; record.id is
     * ignored here and is not set afterwards.
     */
    public void insertTraffic(TrafficRecord record) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("date", record.date);
        contentValues.put("mobile_bytes_received", record.mobileBytesReceived);
        contentValues.put("mobile_bytes_transmitted", record.mobileBytesTransmitted);
        contentValues.put("total_bytes_received", record.totalBytesReceived);
        contentValues.put("total_bytes_transmitted", record.totalBytesTransmitted);

        database.insert("Traffic", null, contentValues);

    }

    /**
     * Overwrites all five data columns, date included, on the row whose id equals record.id; when
     * no row has that id, nothing changes.
     */
    public void updateTraffic(TrafficRecord record)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", record.date);
        contentValues.put("mobile_bytes_received", record.mobileBytesReceived);
        contentValues.put("mobile_bytes_transmitted", record.mobileBytesTransmitted);
        contentValues.put("total_bytes_received", record.totalBytesReceived);
        contentValues.put("total_bytes_transmitted", record.totalBytesTransmitted);

        final String TRAFFIC_SELECTION = "id=?";
        database.update("Traffic", contentValues, TRAFFIC_SELECTION, new String[]{String.valueOf(record.id)});
    }
}
