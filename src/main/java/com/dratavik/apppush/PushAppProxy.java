/*
 * Loads the promoted-app list as JSON and provides a shared thread pool for icon downloads.
 * JsonDownloader reads the cached pushapp.json from the app's files directory when it is less than
 * a day old; otherwise it fetches the URL and saves the text. It wraps the array into an object
 * and parses it with Gson into PushAppList. Either the list or an error code is delivered as a
 * Message to the caller's Handler. downloadPushAppListAsyc runs the loader on a new thread, while
 * downloadPushAppListSync runs it on the calling thread.
 */
package com.dratavik.apppush;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dratavik.ma_explore.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final public class PushAppProxy {

	private static final String TAG = "PushAppProxy";

	private static final int CORE_POOL_SIZE = 12;
	private static final int MAX_POOL_SIZE = 18;
	private static final int KEEP_ALIVE_TIME = 20;

	/**
	 * Because the LinkedBlockingQueue is unbounded, tasks beyond the 12 core threads wait in the
	 * queue. ThreadPoolExecutor only creates threads past the core size when the queue refuses a
	 * task.
	 */
	private static final Executor mExecutor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory(
					"network-thread-pool", android.os.Process.THREAD_PRIORITY_BACKGROUND));

	/**
	 * Volatile because the download thread clears it while the caller's thread reads it.
	 */
	private volatile boolean mPushAppDownloaderIsRunning = false;
	private JsonDownloader mPushAppListDownloader = null;

	public static final String GET_PUSH_APP_URL = "http://203.0.113.10/pushapp.json";

	public static final int PUSHAPP_LIST_ERROR = -516961279;
	public static final int PUSHAPP_LIST_OK = 19909633;
	public static final int IMAGE_DOWNLOAD_FINISHED = 1;

	public static final int IMAGE_MAX_HEIGHT = 405;
	public static final int IMAGE_MAX_WIDTH = 270;
	public static final String JSON_FILE_NAME = "pushapp.json";

	public PushAppProxy() {

	}

	public static Executor getExecutor() {
		return mExecutor;
	}

	public void downloadPushAppListAsyc(Activity context, String url,
			Handler msgReceiver) {

		// A start is skipped only while a download for the same handler is running. A different
		// handler starts a second download and replaces mPushAppListDownloader.
		if (mPushAppListDownloader != null && mPushAppDownloaderIsRunning
				&& mPushAppListDownloader.mMsgReceiver != null
				&& mPushAppListDownloader.mMsgReceiver == msgReceiver) {
			Log.d(TAG, "Skip, Because PushAppListDownloader.isRunning: ");
			return;
		}
		mPushAppListDownloader = new JsonDownloader(context, url,
				msgReceiver, PUSHAPP_LIST_OK);

		mPushAppDownloaderIsRunning = true;

		Thread myThread = new Thread(mPushAppListDownloader);

		myThread.setPriority(Thread.NORM_PRIORITY - 1);
		myThread.start();

	}

	public void downloadPushAppListSync(Context context, String url,
			Handler msgHandler, int msg) {
		// Runs on the calling thread and leaves the running flag untouched; the result still goes
		// through the handler's message queue.
		JsonDownloader pushAppListDownloader = new JsonDownloader(context, url,
				msgHandler, msg);
		pushAppListDownloader.run();
	}

	private  class JsonDownloader implements Runnable {

		private String mBaseUrl;
		private Handler mMsgReceiver;
		private int mFinishedMsg;
		private GsonBuilder gsonb;
		private Gson gson;
		Context context;

		public JsonDownloader(Context context, String baseUrl,
				Handler msgReceiver, int finishedMsg) {
			init(baseUrl, msgReceiver, finishedMsg);
			gsonb = new GsonBuilder();
			gson = gsonb.create();
			this.context = context;
		}

		public void init(String baseUrl, Handler msgReceiver, int finishedMsg) {
			mBaseUrl = baseUrl;
			mMsgReceiver = msgReceiver;
			mFinishedMsg = finishedMsg;
		}

		@Override
		public void run() {
			PushAppList list = null;
			String url = mBaseUrl;
			
			File pushAppJsonFile = new File(context.getFilesDir(), JSON_FILE_NAME);
			
			// use the cached list if it is less than a day old
			if (pushAppJsonFile.exists()) {
				long mdfTime=pushAppJsonFile.lastModified();
				long now=System.currentTimeMillis();
				// For example, a file modified three hours ago is within a day, so the local copy
				// is read instead of the network.
				if(now-mdfTime<MainActivity.ONE_DAY_TIME_IN_MS)
				{
					url=Uri.fromFile(pushAppJsonFile).toString();
				}
			}
			
			try {
				String jsonText;
				// The URL's scheme picks the source: http(s) text is fetched and saved, while a
				// file URI is read from its path as UTF-8.
				if(url.startsWith("http"))
				{
					jsonText = Util.getTextFromUrlAndSave2AppData(context, url,  JSON_FILE_NAME);
				}
				else
				{
					URI uri=URI.create(url);
					FileInputStream inputStream=new FileInputStream(uri.getPath());
					byte []bytes=Util.inputStreamToBytes(inputStream);
					jsonText=new String(bytes,"UTF-8");
				}
				
				
				if(jsonText.length()>0)
				{
					// The source is a bare JSON array; wrapping it as an object with a t_pushApp
					// key lets Gson map it onto PushAppList's field.
					jsonText= String.format("{\"t_pushApp\":%1$s}", jsonText);
					list = gson.fromJson(jsonText, PushAppList.class);
				}
				else
				{
					// Empty text takes the same error path as a failed read.
					throw new IOException("empty list");
				}
				

			} catch (Exception e) {
				Log.d(TAG, "PushAppListDownloader error url =" + url + "  msg :"
						+ e.getMessage());
				e.printStackTrace();

				if (mMsgReceiver != null) {
					// Removing pending error messages first means only one error is queued; it is
					// sent after 100 ms.
					mMsgReceiver.removeMessages(PUSHAPP_LIST_ERROR);
					Message msg = mMsgReceiver
							.obtainMessage(PUSHAPP_LIST_ERROR);
					mMsgReceiver.sendMessageDelayed(msg, 100);
				}
			}

			if (list != null && mMsgReceiver != null) {
				Message msg = mMsgReceiver.obtainMessage(mFinishedMsg, 0, 0,
						list.t_pushApp);
				mMsgReceiver.sendMessage(msg);
			}

			// Only the downloader most recently started by downloadPushAppListAsyc clears the
			// flag; replaced and synchronous ones leave it as it is.
			if (mPushAppListDownloader == this) {
				mPushAppDownloaderIsRunning = false;
			}

		}
	}
	

	public static class PushAppList {
		public ArrayList<PushApp> t_pushApp;
	}

	/**
	 * Gson fills these fields from JSON keys of the same names; packet holds the package name that
	 * is compared with this app's and with installed packages.
	 */
	public static class PushApp implements Serializable {
		private static final long serialVersionUID = 1734189562532874252L;
		public int id;
		public String icon;
		public String name;
		public String intro;
		public float rate;
		public String image_prev;
		public String packet;
		public int bonus;
	}
}
