/*
 * Each received daily-login award is kept as one timestamp row in a SQLite table. open must run
 * before receiveAward or getAwardTimes, since both use the database it stores, and close releases
 * it afterwards. Rows are only ever inserted here, never updated or deleted.
 */
package com.dratavik.ma_explore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The times at which daily login awards were received.
 */
public class LoginDbAdapter {
    private static final String DB_NAME = "login_reward.db";
    private static final String TABLE = "award";
    private static final String KEY_TIME = "time";

    private final SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDb;

    public LoginDbAdapter(Context context) {
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + KEY_TIME + " INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public LoginDbAdapter open() {
        mDb = mHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mHelper.close();
    }

    public void receiveAward(long time) {
        ContentValues values = new ContentValues();
        values.put(KEY_TIME, time);
        mDb.insert(TABLE, null, values);
    }

    /**
     * The award times, newest first.
     */
    public List<Long> getAwardTimes() {
        List<Long> times = new ArrayList<Long>();
        // The rows are sorted by the stored time in SQL, not by insertion order, so an award saved
        // with an earlier time still lands in its place; LoginCheckTask relies on index 0 being
        // the newest.
        Cursor c = mDb.query(TABLE, new String[] { KEY_TIME }, null, null, null, null, KEY_TIME + " DESC");
        while (c.moveToNext()) {
            times.add(c.getLong(0));
        }
        c.close();
        return times;
    }
}
