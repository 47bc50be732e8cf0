// Plain stand-in for the Google Mobile Ads SDK (not rebuilt, no registry serves it here): only the
// members this app calls. A load reports that no ad came; nothing is shown.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
