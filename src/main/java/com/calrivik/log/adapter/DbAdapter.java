package com.calrivik.log.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The event store: each event's JSON text in one row, kept until the collector has accepted it.
 */
public class DbAdapter {
    private static final String TABLE = "events";
    private static DbAdapter instance;
    private final SQLiteOpenHelper helper;

    private DbAdapter(Context context, String packageName) {
        helper = new SQLiteOpenHelper(context, packageName + ".ga_events.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DbAdapter getInstance(Context context, String packageName) {
        if (instance == null) {
            instance = new DbAdapter(context.getApplicationContext(), packageName);
        }
        return instance;
    }

    public synchronized void addEvent(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The oldest stored events, at most limit, as {id of the last one, JSON array of them}; null
     * when the store is empty.
     */
    public synchronized String[] getEvents(int limit) {
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"_id", "data"}, null, null, null, null, "_id", String.valueOf(limit))) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            StringBuilder array = new StringBuilder("[");
            do {
                array.append(array.length() > 1 ? "," : "").append(cursor.getString(1));
            } while (cursor.moveToNext());
            cursor.moveToLast();
            return new String[]{cursor.getString(0), array.append(']').toString()};
        }
    }

    /**
     * Deletes the events up to and including the given id.
     */
    public synchronized void deleteEvents(String lastId) {
        helper.getWritableDatabase().delete(TABLE, "_id <= ?", new String[]{lastId});
    }

    public synchronized void deleteAll() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }
}
