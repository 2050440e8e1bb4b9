/* Stand-in for Baidu statistics: each event is logged under "StatService". */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    public static void setOn(Context context, int exceptionAnalysis) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label) {
        onEvent(context, eventId, label, 1);
    }

    /**
     * Only writes the event to the log, which tests read back; count is ignored and nothing is
     * recorded for upload, unlike Baidu's SDK, which records events.
     */
    public static void onEvent(Context context, String eventId, String label, int count) {
        Log.i("StatService", eventId + ": " + label);
    }
}
