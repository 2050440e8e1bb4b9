package com.dratavik.ad;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

/**
 * Chartboost's rewarded video at the "Default" location. Chartboost itself is started, and taken
 * through the activity's lifecycle, by InterstitialAdChartBoost.
 */
public class ChartBoostRewardVideoAD implements IInterstitialAd {
	private static final String LOCATION = "Default";

	@Override
	public void initInterstitialAd(Activity context) {
		// onStart, which follows, asks for the first video.
	}

	@Override
	public boolean isReady() {
		return Chartboost.hasRewardedVideo(LOCATION);
	}

	@Override
	public void showInterstitialAd(Activity context) {
		Chartboost.showRewardedVideo(LOCATION);
		// A shown video is used up: ask for the next one.
		Chartboost.cacheRewardedVideo(LOCATION);
	}

	@Override
	public void hideInterstitialAd(Activity context) {
	}

	@Override
	public void onStart(Activity context) {
		Chartboost.cacheRewardedVideo(LOCATION);
	}

	@Override
	public void onResume(Activity context) {
	}

	@Override
	public void onPause(Activity context) {
	}

	@Override
	public void onStop(Activity context) {
	}

	@Override
	public void onDestroy(Activity context) {
	}

	@Override
	public void onBackPressed(Activity context) {
	}
}
