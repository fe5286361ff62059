// Stands in for Crashlytics (Fabric crash reporting). Plain stand-in: no Google Play services
// or Fabric on this host; nothing is sent anywhere, exceptions go to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
