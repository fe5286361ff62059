// Stands in for Crashlytics (Fabric crash reporting). Plain stand-in: no Google Play services
// or Fabric on this host; nothing is kept or sent anywhere.
package com.crashlytics.android;

public class Crashlytics {
    public Crashlytics() {
    }
}
