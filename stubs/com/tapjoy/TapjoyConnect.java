/*
 * Stand-in for the Tapjoy SDK: it keeps the player's balance (in the app's preferences, as
 * Tapjoy's server would across starts): award adds, spend takes away or fails when short. The
 * offer wall is only logged under "Tapjoy".
 */
package com.tapjoy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class TapjoyConnect {
    private static final String CURRENCY = "coins";
    private static TapjoyConnect sInstance;
    private final SharedPreferences mStore;

    private TapjoyConnect(Context context) {
        mStore = context.getApplicationContext().getSharedPreferences("tapjoy_stand_in", Context.MODE_PRIVATE);
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        sInstance = new TapjoyConnect(context);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return sInstance;
    }

    public void showOffersWithCurrencyID(String currencyId, boolean enableCurrencySelector) {
        Log.i("Tapjoy", "offer wall shown for " + currencyId);
    }

    public synchronized void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePoints(CURRENCY, mStore.getInt(CURRENCY, 0));
    }

    public synchronized void awardTapPoints(int amount, TapjoyNotifier notifier) {
        mStore.edit().putInt(CURRENCY, mStore.getInt(CURRENCY, 0) + amount).commit();
        getTapPoints(notifier);
    }

    public synchronized void spendTapPoints(int amount, TapjoyNotifier notifier) {
        int balance = mStore.getInt(CURRENCY, 0);
        if (amount > balance) {
            notifier.getUpdatePointsFailed("Balance too low");
        } else {
            mStore.edit().putInt(CURRENCY, balance - amount).commit();
            getTapPoints(notifier);
        }
    }
}
