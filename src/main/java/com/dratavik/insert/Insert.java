/*
 * The image is fetched on PushAppProxy's executor, then the dialog is built on the main looper as
 * a title-less window holding only that image. A tap tries to open the package's store page, logs
 * if no store app can take the intent, and closes the dialog either way. Download and decode
 * failures are only logged at debug level.
 */
package com.dratavik.insert;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.dratavik.apppush.PushAppProxy;
import com.dratavik.apppush.Util;

import java.net.URL;

/**
 * The self-promotion insert: an app's preview image in a dialog, a tap on it opens the app in the
 * store.
 */
public class Insert {
	private static final String TAG = "Insert";

	/**
	 * Loads the preview image off the main thread, then shows it. Without an image nothing is shown.
	 */
	public static void startShowInsert(final Context context, final String packet, final String imageUrl) {
		// The handler is made on the calling thread but bound to the main looper, so the dialog is
		// built on the UI thread whichever thread calls this.
		final Handler handler = new Handler(Looper.getMainLooper());
		PushAppProxy.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				Bitmap image = null;
				try {
					byte[] bytes = Util.inputStreamToBytes(new URL(imageUrl).openStream());
					// decodeByteArray returns null for bytes that are not an image, which the
					// check below treats like a failed download.
					image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} catch (Exception e) {
					Log.d(TAG, "no insert image " + imageUrl + ": " + e.getMessage());
				}
				final Bitmap shown = image;
				if (shown != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							show(context, packet, shown);
						}
					});
				}
			}
		});
	}

	static void show(final Context context, final String packet, Bitmap image) {
		// A finishing activity can no longer host a new dialog window, so the image is dropped;
		// contexts that are not activities skip this check.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView view = new ImageView(context);
		view.setImageBitmap(image);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packet)));
				} catch (ActivityNotFoundException e) {
					Log.e(TAG, "Could not launch Play Store");
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
}
