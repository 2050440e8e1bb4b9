/*
 * Loads remote settings on a background thread. If settings.json in the app files directory is
 * younger than ONE_DAY_TIME_IN_MS, it is read locally; otherwise the server copy is downloaded
 * through a helper that also saves it. The text is wrapped in an object and parsed with Gson, and
 * its first entry replaces the shared settings.
 */
package com.dratavik.remote;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dratavik.apppush.Util;
import com.dratavik.ma_explore.MainActivity;
import com.dratavik.ma_explore.PushAppApplication;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;

public class RemoteSettingsFetcher {
	protected static final String JSON_FILE_NAME = "settings.json";
	protected static final String TAG = "RemoteSettingsFetcher";
	
	public static void FeatchJsonAsync(final Context context) {
		Thread worker = new Thread() {
			@Override
			public void run() {
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
				
				// 检查远程json
				String url = "http://203.0.113.10/settings.json";
				
				// more than one day, download a new json
				File file = new File(context.getFilesDir(), JSON_FILE_NAME);
				if (file.exists()) {
					long mdfTime = file.lastModified();
					long now = System.currentTimeMillis();
					// more than one day need update
					if (now - mdfTime < MainActivity.ONE_DAY_TIME_IN_MS) {
						// A fresh cached file turns url into a file: URI, which the
						// startsWith("http") test below routes to the local read.
						url = Uri.fromFile(file).toString();
					}
				}

				try {
					String jsonText = "";
					if (url.startsWith("http")) {
						jsonText = Util.getTextFromUrlAndSave2AppData(context, url, JSON_FILE_NAME);
					} else {
						URI uri = URI.create(url);
						FileInputStream inputStream = new FileInputStream(uri.getPath());
						byte[] bytes = Util.inputStreamToBytes(inputStream);
						
						jsonText = new String(bytes, "UTF-8");						
					}
					
					if (jsonText.length() > 0) {
						// Wrapping the content as the value of "t_pushApp", e.g.
						// [{"admob_percent":50}], lets Gson map it onto the list field of
						// RemoteSettingsList.
						jsonText = String.format("{\"t_pushApp\":%1$s}", jsonText);
						RemoteSettingsList rs = gson.fromJson(jsonText, RemoteSettingsList.class);
						// Only the first entry is used. An empty list throws inside the try,
						// leaving the previous settings in place.
						PushAppApplication.sRemoteSettings = rs.t_pushApp.get(0);
					}
					
				} catch (Exception e) {
					// Any network, file or parse failure is only logged, so the defaults from
					// onCreate stay in effect.
					Log.d(TAG, " error get settings.json :" + e.getMessage());
				}
			}
		};
		worker.start();
	}
}
