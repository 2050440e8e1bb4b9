/*
 * The server's clock is fetched in the background and handed to the listener on the main thread.
 * Any exception, or a response whose Date header is missing or zero, comes back as -1.
 */
package com.dratavik.ma_explore;

import android.os.AsyncTask;

import java.net.URLConnection;
import java.net.URL;

/**
 * Reads the time from the Date header of the URL's response.
 */
public class NetTimeTask extends AsyncTask<String, Void, Long> {
    private ITimeGetListener mListener;

    public NetTimeTask(ITimeGetListener listener) {
        mListener = listener;
    }

    @Override
    protected Long doInBackground(String... urls) {
        try {
            URLConnection conn = new URL(urls[0]).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();
            long date = conn.getDate();
            // Only the headers matter; the body is never read, and closing the stream releases the
            // connection.
            conn.getInputStream().close();
            return date > 0 ? date : -1L;
        } catch (Exception e) {
            return -1L;
        }
    }

    @Override
    protected void onPostExecute(Long time) {
        mListener.curNetTime(time);
    }
}
