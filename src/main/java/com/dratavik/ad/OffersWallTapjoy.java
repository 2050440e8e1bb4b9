/*
 * Tapjoy is requested in the constructor, and the other methods all read the instance that request
 * makes, so no method works before the object is built. Award, spend and balance requests report
 * back through the shared notifier, which turns the total into an androidUpdateBalance message to
 * the game's tk2dCamera object and logs failures. A refused spend gets its own notifier that logs
 * the error and then asks for the balance, so the game still hears a total.
 */
package com.dratavik.ad;

import android.app.Activity;
import android.util.Log;

import com.dratavik.ma_explore.ADConfig;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.unity3d.player.UnityPlayer;

/**
 * Offer wall over Tapjoy. Every balance Tapjoy reports is sent to the game.
 */
public class OffersWallTapjoy implements IOffersWall {
	private static final String TAG = "OffersWallTapjoy";

	/**
	 * One notifier serves every request, so each reported total reaches the game the same way, as
	 * decimal text such as "30".
	 */
	private final TapjoyNotifier mNotifier = new TapjoyNotifier() {
		@Override
		public void getUpdatePoints(String currencyName, int pointTotal) {
			UnityPlayer.UnitySendMessage("tk2dCamera", "androidUpdateBalance", String.valueOf(pointTotal));
		}

		@Override
		public void getUpdatePointsFailed(String error) {
			Log.e(TAG, "Tapjoy points: " + error);
		}
	};

	public OffersWallTapjoy(Activity context) {
		TapjoyConnect.requestTapjoyConnect(context, ADConfig.TAPJOY_APP_ID, ADConfig.TAPJOY_APP_KEY);
	}

	@Override
	public void showBuyUI(Activity context) {
		TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID(ADConfig.TAPJOY_CURRENT_ID, false);
	}

	@Override
	public void addReward(Activity context, int count) {
		TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(count, mNotifier);
	}

	@Override
	public void consume(final Activity context, int count) {
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(count, new TapjoyNotifier() {
			@Override
			public void getUpdatePoints(String currencyName, int pointTotal) {
				mNotifier.getUpdatePoints(currencyName, pointTotal);
			}

			@Override
			public void getUpdatePointsFailed(String error) {
				// Nothing was spent: the game gets the balance as it stands.
				mNotifier.getUpdatePointsFailed(error);
				getBalance(context);
			}
		});
	}

	@Override
	public void getBalance(Activity context) {
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(mNotifier);
	}

	@Override
	public void onResume(Activity context) {
		// Offers done on the wall are credited by the time the player is back.
		getBalance(context);
	}

	@Override
	public void onPause(Activity context) {
	}

	@Override
	public void onDestroy(Activity context) {
	}
}
