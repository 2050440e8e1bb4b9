/*
 * When a package broadcast names an app from the cached promoted list, records a one-time install
 * reward for it. onReceive stores the context and package name in fields, then runs the list
 * loader on the current thread against the cached JSON file. The result arrives as a message on
 * msgHandler, which finds the matching entry and calls bouns. The reward and a per-package marker
 * go into the "install_reward" preferences that AppPushMain.isAppBonused reads, and a broadcast
 * tells the rest of the app.
 */
package com.dratavik.apppush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.baidu.mobstat.StatService;
import com.dratavik.apppush.PushAppProxy.PushApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageReceiver extends BroadcastReceiver {
	Context context;
	private String packageName;
	private PushAppProxy pushAppProxy;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// For a package: URI the scheme-specific part is the bare package name.
		packageName = intent.getData().getSchemeSpecificPart();
		pushAppProxy = new PushAppProxy();
		File pushAppJsonFile = new File(context.getFilesDir(),
				PushAppProxy.JSON_FILE_NAME);
		String url = Uri.fromFile(pushAppJsonFile).toString();
		// The loader posts its result to msgHandler rather than calling it directly, so the
		// matching runs after onReceive returns, using the fields set above.
		pushAppProxy.downloadPushAppListSync(context, url, msgHandler,
				PushAppProxy.PUSHAPP_LIST_OK);
	}
	
	private Handler msgHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PushAppProxy.PUSHAPP_LIST_OK:
				// find
				if (msg.obj != null) {
					List<PushApp> pushAppList = new ArrayList<PushApp>();
					pushAppList.addAll((List<PushAppProxy.PushApp>) msg.obj);
					// Scans from the end and stops at the first case-insensitive match, so with
					// duplicate entries the last one in the list is rewarded.
					for (int i = pushAppList.size() - 1; i >= 0; i--) {
						PushApp item = pushAppList.get(i);
						if (item.packet.equalsIgnoreCase(packageName)) {
							// bonus it!
							bouns(item);

							break;
						}
					}
				}
			default:
				break;
		}
		}
	};
	
	
	/**
	 * Does nothing if the package is already marked. "diamond" is overwritten with this item's
	 * bonus rather than added to, so it holds only the latest reward.
	 */
	protected void bouns(PushApp item) {
		if (!isBounsed(item)) {
			SharedPreferences pref = context.getSharedPreferences(
					"install_reward", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("diamond", item.bonus);
			//just tell yourself you have installed the app
			editor.putInt(item.packet, item.bonus);
			// commit writes synchronously, so receivers of the broadcast below read the new
			// values.
			editor.commit();

			Intent intent = new Intent("com.dratavik.install.reward");
			context.sendBroadcast(intent);

			StatService.onEvent(context, "install_pkg_success", item.packet, 1);

		}
	}

	/**
	 * A missing key reads as 0, meaning not yet rewarded. An item with bonus 0 stores 0 as its
	 * marker, so it still reads as unrewarded on the next install.
	 */
	boolean isBounsed(PushApp item) {
		SharedPreferences shp = context.getSharedPreferences("install_reward", Context.MODE_PRIVATE);
		int num = shp.getInt(item.packet, 0);
		if (num > 0) {
			return true;
		} else {
			return false;
		}

	}
}
