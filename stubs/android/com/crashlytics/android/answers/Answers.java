// Stands in for Crashlytics Answers (analytics events). Plain stand-in: no Google Play services
// or Fabric on this host; events go to the log only.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", "logCustom " + event);
    }
}
