package com.dratavik.ma_explore;

/**
 * Ad network ids. The values are placeholders, to be replaced by the game's own ids.
 */
public class ADConfig {
    public static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    public static final String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static final String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
    public static final String TAPJOY_APP_KEY = "YOUR_TAPJOY_APP_KEY";
    public static final String TAPJOY_CURRENT_ID = "YOUR_TAPJOY_CURRENCY_ID";
}
