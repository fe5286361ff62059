// Stands in for Fabric (io.fabric.sdk.android), which starts the Crashlytics kits. Plain
// stand-in: no Google Play services or Fabric on this host; with() keeps nothing remote.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    public static Fabric with(Context context, Object... kits) {
        Log.d("Fabric", "with " + kits.length + " kit(s): nothing remote on this host");
        return INSTANCE;
    }
}
