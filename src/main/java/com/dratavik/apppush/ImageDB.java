/*
 * Images go into one SQLite table as PNG blobs keyed by URL and come back out as decoded Bitmaps.
 * openDataBase must succeed before geImage or addImage, since both use the handle it stores in
 * mDb. Storing a URL a second time replaces its row, and a URL with no row reads back as null.
 */
package com.dratavik.apppush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Downloaded images, kept in SQLite by their URL.
 */
public class ImageDB extends SQLiteOpenHelper {
	private static final String TAG = "ImageDB";
	private static final String TABLE = "images";
	private SQLiteDatabase mDb;

	public ImageDB(Context context) {
		super(context, "images.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, data BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean openDataBase() {
		try {
			mDb = getWritableDatabase();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "openDataBase: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Only the first matching row is read, and the URL is the primary key, so there is at most
	 * one; the cursor is closed on every return path.
	 */
	public synchronized Bitmap geImage(String url) {
		Cursor c = mDb.query(TABLE, new String[] { "data" }, "url = ?", new String[] { url }, null, null, null);
		try {
			if (c.moveToFirst()) {
				byte[] bytes = c.getBlob(0);
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
			return null;
		} finally {
			c.close();
		}
	}

	public void addImage(String url, Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the encoder ignores the quality value of 100 and the stored bytes
		// decode back to the same pixels.
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		addImage(url, out.toByteArray());
	}

	public synchronized void addImage(String url, byte[] bytes) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("data", bytes);
		mDb.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
