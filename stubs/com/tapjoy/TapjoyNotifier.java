/* Stand-in for Tapjoy's currency notifier: the balance after a call, or why it failed. */
package com.tapjoy;

public interface TapjoyNotifier {
    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
