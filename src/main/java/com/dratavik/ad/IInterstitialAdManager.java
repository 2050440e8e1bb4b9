/*
 * Picks between an AdMob and a Chartboost interstitial for each show request, weighted by the
 * remote admob_percent setting. It falls back to a self-promoted app from the push list when the
 * picked network has nothing ready. Both backends are built and initialised in the constructor.
 * The first show or hide call freezes the weighting into a 100-slot table, and each show draws a
 * random slot from it. Activity lifecycle and back-press events go only to the Chartboost backend.
 */
package com.dratavik.ad;

import android.app.Activity;

import com.baidu.mobstat.StatService;
import com.dratavik.apppush.PushAppProxy;
import com.dratavik.insert.Insert;
import com.dratavik.ma_explore.MainActivity;
import com.dratavik.ma_explore.PushAppApplication;

import java.util.Random;

public class IInterstitialAdManager implements IInterstitialAd{
   //Adtype
   class AdType	{
       public static final int admob=0;
       public static final int chartboost=1;
   }
   //PROPERTY
   IInterstitialAd admobAD;
   IInterstitialAd chartBoostAd;
   
   IInterstitialAd cur;
   /**
    * Holds one network type per percent; a random index from 0 to 99 into this table picks the
    * network.
    */
   int[] hitsType=new int[100];//只画100个数据
   
   public IInterstitialAdManager(Activity context) {
	   admobAD=new InterstitialAdAdmob(context);
	   admobAD.initInterstitialAd(context);
	   
	   chartBoostAd=new InterstitialAdChartBoost();
	   chartBoostAd.initInterstitialAd(context);
	}
   /**
    * Runs once per instance, so later changes to admob_percent are ignored. The minority network
    * gets every second slot starting at 0. With admob_percent 30, all slots start as Chartboost
    * and slots 0, 2, ..., 58 become AdMob, giving 30 of 100. At 80, slots 0, 2, ..., 38 become
    * Chartboost. The minority is at most 50, so indices stay at or below 98.
    */
   void chooseCurrentOnce(){
	   if( choosed == false ){
		   choosed =true;
		   //选一次
		   int p=PushAppApplication.sRemoteSettings.admob_percent;
		   // Clamps values outside 0..100, so a negative setting means all Chartboost and anything
		   // above 100 means all AdMob.
		   if( p < 0 ) p=0;
		   if( p > 100 ) p=100;
		   int admobPencent=p;
		   int chartBoostPercent=100- p ;
		   if( admobPencent <= chartBoostPercent ){
			   int i;
			   for(i=0;i<100;i++){
				   hitsType[i]= AdType.chartboost ;
			   }
			   for(i=0;i< admobPencent ;i++){
				   int targetIndex=i*2;
				   if( targetIndex < 100 ){
					   hitsType[targetIndex]=AdType.admob;
				   }
			   }
		   }else{
			   int i;
			   for(i=0;i<100;i++){
				   hitsType[i]= AdType.admob;
			   }
			   for(i=0;i< chartBoostPercent ;i++){
				   int targetIndex=i*2;
				   if( targetIndex < 100 ){
					   hitsType[targetIndex]=AdType.chartboost;
				   }
			   }
		   }
	   }
   }
   private boolean choosed;
	@Override
	public void initInterstitialAd(Activity context) {
	}

	@Override
	public boolean isReady() {	
		return admobAD.isReady()||chartBoostAd.isReady();
	}
	
	@Override
	public void showInterstitialAd(Activity context) {
	    chooseCurrentOnce();
	    Random r=new Random(System.currentTimeMillis());
	    int hit=r.nextInt(100);//0-99,hit一共是100个数据
	    int type= hitsType[hit];
	    if( type == AdType.admob ) cur=admobAD;
	    else cur=chartBoostAd;
	    
	    // An AdMob pick that is not loaded falls through to Chartboost. A Chartboost pick that is
	    // not ready skips AdMob and goes straight to self-promotion. cur keeps the pick even when
	    // the other network was shown.
	    if( cur == admobAD && admobAD.isReady()){
	        admobAD.showInterstitialAd(context);
            StatService.onEvent(context,"inter_ad_type", "admob");
	    }else if( chartBoostAd.isReady() ){
	    	chartBoostAd.showInterstitialAd(context);
            StatService.onEvent(context,"inter_ad_type", "chartBoost");
	    }else{
	        // This path needs the context to be a MainActivity, and nothing is shown if its list
	        // has no first app.
	        PushAppProxy.PushApp app=((MainActivity)context).getAppPushMain().GetMyfirstAppInList();
	        if( app != null ){
	        	Insert.startShowInsert(context, app.packet,app.image_prev);
                StatService.onEvent(context,"inter_ad_type", "self");
	        }
	    }
	}

	@Override
	public void hideInterstitialAd(Activity context) {
	    chooseCurrentOnce();
	    if( cur != null ){
	        cur.hideInterstitialAd(context);
	    }
	}

	@Override
	public void onStart(Activity context) {
		// Lifecycle events are forwarded only to Chartboost; the AdMob backend never receives
		// them.
		chartBoostAd.onStart(context);
	}

	@Override
	public void onResume(Activity context) {
		chartBoostAd.onResume(context);
	}

	@Override
	public void onPause(Activity context) {
		chartBoostAd.onPause(context);
	}

	@Override
	public void onStop(Activity context) {
		chartBoostAd.onStop(context);
	}

	@Override
	public void onDestroy(Activity context) {
		chartBoostAd.onDestroy(context);
	}

	@Override
	public void onBackPressed(Activity context) {
		chartBoostAd.onBackPressed(context);
	}


}
