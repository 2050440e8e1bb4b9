/* Stand-in for Baidu push's PushManager: starting the push service is only logged. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i("PushManager", "push started with " + apiKey);
    }
}
