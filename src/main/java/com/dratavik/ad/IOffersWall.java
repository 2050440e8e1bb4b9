package com.dratavik.ad;

import android.app.Activity;

public interface IOffersWall {
	/** Shows the offers, through which the player earns currency. */
	void showBuyUI(Activity context);

	void addReward(Activity context, int count);

	void consume(Activity context, int count);

	/** Tells the game the balance. */
	void getBalance(Activity context);

	void onResume(Activity context);

	void onPause(Activity context);

	void onDestroy(Activity context);
}
