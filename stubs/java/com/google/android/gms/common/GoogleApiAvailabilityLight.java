// Plain stand-in for the Google Mobile Ads SDK (not rebuilt, no registry serves it here): only the
// members this app calls. A load reports that no ad came; nothing is shown.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailabilityLight {
    /** ConnectionResult.SERVICE_MISSING: there are no Google Play services here. */
    public static final int SERVICE_MISSING = 1;
    private static final GoogleApiAvailabilityLight INSTANCE = new GoogleApiAvailabilityLight();

    public static GoogleApiAvailabilityLight getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
