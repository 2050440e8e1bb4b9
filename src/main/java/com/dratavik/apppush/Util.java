package com.dratavik.apppush;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Util {

	/**
	 * Downloads the text at the URL, saves it in the app's files/ under fileName and returns it.
	 * A failed download throws and leaves the saved file as it was.
	 */
	public static String getTextFromUrlAndSave2AppData(Context context, String url, String fileName)
			throws IOException {
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		byte[] bytes = inputStreamToBytes(conn.getInputStream());
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		return new String(bytes, "UTF-8");
	}

	/**
	 * Reads the stream to its end, and closes it however the read ends.
	 */
	public static byte[] inputStreamToBytes(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
