/* Stand-in for Google Play services' GooglePlayServicesUtil: the services are always there. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static final int SUCCESS = 0;

    public static int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }
}
