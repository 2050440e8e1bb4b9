/*
 * Application subclass that holds process-wide shared objects. On creation it stores itself as the
 * static instance, sets default remote settings, starts a background fetch that may later replace
 * them, and initialises AppBrain. The image database, push proxy and bitmap cache are each created
 * lazily on first call to their static getter, without synchronisation. getImageDB depends on
 * onCreate having already set the instance.
 */
package com.dratavik.ma_explore;

import android.graphics.Bitmap;

import com.appbrain.AppBrain;
import com.baidu.frontia.FrontiaApplication;
import com.dratavik.apppush.AppPushMain;
import com.dratavik.apppush.ImageDB;
import com.dratavik.apppush.LruCache;
import com.dratavik.apppush.PushAppProxy;
import com.dratavik.remote.RemoteSettings;
import com.dratavik.remote.RemoteSettingsFetcher;

public class PushAppApplication extends FrontiaApplication {
		
	private static PushAppApplication instance;

	private static PushAppProxy mPushAppProxy = null;
	private static LruCache<String, Bitmap> mImageCache = null;
	private static ImageDB mImageDB = null;
	public static RemoteSettings sRemoteSettings = new RemoteSettings();

	@Override
    public void onCreate(){
    	super.onCreate();        
    	instance = this;
    	// Defaults are set before the fetch starts because the worker thread may later swap in a
    	// whole new RemoteSettings object, so readers should read sRemoteSettings each time rather
    	// than keep the reference.
    	sRemoteSettings.admob_percent = 100; // 默认都是100%有效的
    	sRemoteSettings.is_important_holiday = false;//默认每次展示
    	sRemoteSettings.always_show_bar_ad = false;
    	// Runs on its own thread, so onCreate returns before any remote values arrive.
    	RemoteSettingsFetcher.FeatchJsonAsync(this);//异步加载数据
		AppBrain.initApp(this);
    }  
	
    @Override  
    public void onTerminate(){  
        super.onTerminate();  
    } 
    
    public static ImageDB getImageDB(){
    	if(mImageDB == null){
    		mImageDB = new ImageDB(getInstance());
			// Opening is tried twice. If both attempts fail, the field is reset to null, so this
			// call returns null and the next call retries with a fresh ImageDB.
			if(!mImageDB.openDataBase()){
				// try again
				if(!mImageDB.openDataBase()){
					mImageDB = null;
				}
			}
    	}
    	return mImageDB;
    }
    
    public static PushAppApplication getInstance()
	{
		return instance;
	}
    
    public static PushAppProxy getPushAppProxy(){
    	if(mPushAppProxy == null){
    		mPushAppProxy = new PushAppProxy();
    	}
    	return mPushAppProxy;
    }
    
    /**
     * Recycles a Bitmap when the cache reports a weak removal. Exceptions are swallowed so a
     * failed recycle does not propagate into the cache.
     */
    private static class WeakListener implements LruCache.OnWeakRemoveListener{

		@Override
		public void onWeakRemove(Object object) {
			try{
				if(object != null && object instanceof Bitmap){
					((Bitmap)object).recycle();
				}
			}catch(Exception e){				
			}
		}
    	
    }
    public static LruCache<String, Bitmap> getImageCache(){
    	if(mImageCache == null){
    		mImageCache = new LruCache<String, Bitmap>(128);
    		// The listener is attached only once, when the cache is first created.
    		mImageCache.setWeakRemoveListener(new WeakListener());
    	}
    	return mImageCache;
    }
    
    /**
     * Stays null until setAppPushMain is called from elsewhere.
     */
    private AppPushMain mAppPushMain;
    
    public void setAppPushMain(AppPushMain appPushMain){
    	mAppPushMain = appPushMain;
    }
    public AppPushMain getAppPushMain(){
    	return mAppPushMain;
    }
}
