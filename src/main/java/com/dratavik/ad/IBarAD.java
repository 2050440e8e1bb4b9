/*
 * Banner ad contract: set up, shown and hidden on an activity, then paused, resumed and destroyed.
 */
package com.dratavik.ad;

import android.app.Activity;

public interface IBarAD {
	void initBanner(Activity context);

	void showBanner(Activity context);

	void hideBanner(Activity context);

	void pause();

	void resume();

	void destroy();
}
