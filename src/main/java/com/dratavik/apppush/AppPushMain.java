/*
 * Fetches a list of promoted apps in the background and shows it in a dialog, where a tap opens
 * that app's store listing. The constructor registers the instance with the application and starts
 * the async list download. The static handler then refills the shared static list, which showUI,
 * getMyHotRandomApp and GetMyfirstAppInList read. The "install_reward" preferences are the same
 * file PackageReceiver writes when a listed package is installed, and isAppBonused reads the
 * per-package values from it.
 */
package com.dratavik.apppush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dratavik.apppush.PushAppProxy.PushApp;
import com.dratavik.ma_explore.PushAppApplication;
import com.dratavik.mxd2.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppPushMain {
	private static String TAG="AppPushMain";
	private Activity mContext;
	private LruCache<String, Bitmap> mImageCache;
	private PushAppProxy mPushAppProxy;
	
	/**
	 * Static so the static handler can fill it; each new AppPushMain replaces it with a fresh
	 * empty list before starting its own download.
	 */
	private static List<PushApp> mPushAppList = null;
	public static final boolean INSTALL_TO_GET_REWARD = true;
	private SharedPreferences mPreferences;
	public int mBonus = 100;
	protected Dialog mDialog;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that first loads this class, so
	 * results posted from the download thread are handled there.
	 */
	private static Handler mMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PushAppProxy.PUSHAPP_LIST_ERROR:
				Log.e(TAG, "list error ");
				break;
			case PushAppProxy.PUSHAPP_LIST_OK:
				// pushapp list downloaded, keep it for the UI
				if (msg.obj != null) {
					// Contents are replaced in place, so the list object the other methods read
					// stays the same; a null payload leaves the previous contents as they were.
					mPushAppList.clear();
					mPushAppList.addAll((List<PushAppProxy.PushApp>) msg.obj);
				}
				Log.d(TAG, "list oK " + mPushAppList.size());
				break;
			default:
				break;
			}
		}
	};
	
	public AppPushMain(Activity activity)
	{
		mContext=activity;
		PushAppApplication .getInstance().setAppPushMain(this);
		mImageCache = PushAppApplication.getImageCache();
	
		mPushAppList = new ArrayList<PushApp>();
		// download push app list
		mPushAppProxy = PushAppApplication.getPushAppProxy();
		// The result arrives later through mMsgHandler, so the list stays empty until the download
		// thread finishes.
		mPushAppProxy.downloadPushAppListAsyc(mContext,
				PushAppProxy.GET_PUSH_APP_URL, mMsgHandler);
		
		mPreferences = activity.getSharedPreferences("install_reward", Context.MODE_PRIVATE);
	}
	
	public void showUI() {
		// With no list there is no dialog: the download is requested again and the user is told.
		// PushAppProxy skips the request if a download for this handler is still running.
		if (mPushAppList.size() == 0) {
			// show push app list is empty, try again.
			Log.d(TAG, "show push app list is empty ,return");
			
			mPushAppProxy.downloadPushAppListAsyc(mContext,
					PushAppProxy.GET_PUSH_APP_URL, mMsgHandler);
			
			Toast.makeText(mContext, "List is empty! Is network available?",
					Toast.LENGTH_LONG).show();
		} else {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.market_main, null, false);

			ListView listView = (ListView) view.findViewById(R.id.market_list);

			// The adapter works on its own copy of the list, with this app's package removed.
			ListAdapter storeAdapter = new PushAppListAdapter(mContext,
					mPushAppList, mImageCache);

			listView.setAdapter(storeAdapter);

			listView.setOnItemClickListener(onItemClickListener);

			// pop up Dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("More Game").setView(view);

			// The Cancel button is only added on screens taller than 320 pixels; on shorter
			// screens the dialog has no button.
			if (mContext.getResources().getDisplayMetrics().heightPixels > 320) {
				builder.setNegativeButton(R.string.back_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Clearing mDialog means a later showUI builds a fresh dialog.
								if (mDialog != null) {
									mDialog.dismiss();
									mDialog = null;
								}
							}
						});
			}
			mDialog = builder.create();
			mDialog.show();

		}

	}
	
    void jump2PlayStore(String packetName) {
		jump2PlayStore(packetName, true);
	}

    /**
     * fromHotApp only selects which analytics event name is logged. The event is logged only after
     * startActivity returns without throwing.
     */
    void jump2PlayStore(String packetName, boolean fromHotApp) {
		if (isAppInstalled(mContext, packetName)) {
			Toast.makeText(mContext, "The App has been installed.",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				Uri uri = Uri.parse("market://details?id=" + packetName);

				mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));

				if (fromHotApp) {
					StatService.onEvent(mContext, "hot_app_click", packetName,
							1);
				} else {
					StatService.onEvent(mContext, "jump_button_click",
							packetName, 1);
				}

			} catch (android.content.ActivityNotFoundException anfe) {
				Log.e(TAG, "Could not launch Play Store");
				Toast.makeText(mContext, "Could not launch Play Store!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
    
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the only signal used.
     */
    private boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
           pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
           installed = true;
        } catch (PackageManager.NameNotFoundException e) {
           installed = false;
        }
        return installed;
    }
    
	/**
	 * Returns true only when a positive number is stored under the package name. A missing key
	 * reads as -1 and gives false, as do null preferences or a null name.
	 */
	public boolean isAppBonused(String packageName) {
		if (!(mPreferences != null && packageName != null)) {
			Log.e(TAG, "no mPreferences");
			return false;
		} else {
			int bonus = mPreferences.getInt(packageName, -1);
			if (bonus > 0) {
				return true;
			} else {
				return false;
			}
		}
	}
    
	public void getMyHotRandomApp() {
		
		int size = mPushAppList.size();
		
		if (size <= 0) {
			Toast.makeText(mContext, "List is empty", Toast.LENGTH_LONG).show();
		} else {
			boolean match = false;
			Random r = new Random();
			// nextInt(size) yields 0 to size-1, so the clamp below never changes n.
			int n = r.nextInt(size);
			if(n >= size)
			{
				n= size -1;
			}
			String myPkgName = mContext.getPackageName();
			String hotPkgName = mPushAppList.get(n).packet;

			// If the random pick is this app itself, the next entry is taken, wrapping to the
			// start. For example, with size 3 and n 2, n becomes 3 and then 0.
			if (myPkgName.equals(hotPkgName)) {
				n++;
				if (n >= size) {
					n = 0;
				}
				hotPkgName = mPushAppList.get(n).packet;
			}

			if (!hotPkgName.equals(myPkgName)) {

				if (isAppBonused(myPkgName)) {
					jump2PlayStore(myPkgName);
				} else {
					jump2PlayStore(hotPkgName);
					match = true;
				}
			}

			// Reached when no package other than this app was found, or when this app's own
			// listing was opened above; the first list entry is then opened.
			if (!match) {
				if (mPushAppList.size() > 0) {
					hotPkgName = mPushAppList.get(0).packet;
					jump2PlayStore(hotPkgName);
				} else {
					jump2PlayStore(myPkgName);
				}
			}
			
		}

	}
    
    /**
     * Returns the first entry, or null when the list is empty. Unlike the adapter, this does not
     * filter out this app's own package.
     */
    public PushApp GetMyfirstAppInList()
    {
    	int size = mPushAppList.size();
		
		if(size <= 0)
		{
			return null;
		}
		else
		{
			return mPushAppList.get(0);
		}
    	
    }
    
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			// The item comes from the adapter's filtered copy, so position refers to that copy,
			// not to mPushAppList.
			String packetName = ((PushApp) parent.getItemAtPosition(position)).packet;
			
			jump2PlayStore(packetName, false);
		}
	};
	

}
