// Plain stand-in for the InMobi SDK (not rebuilt, no registry serves it here): only the members
// this app calls. A load reports that no ad came; nothing is shown.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

public abstract class NativeAdEventListener {
    public void onAdLoadSucceeded(InMobiNative nativeAd) {
    }

    public void onAdLoadFailed(InMobiNative nativeAd, InMobiAdRequestStatus status) {
    }

    public void onAdImpressed(InMobiNative nativeAd) {
    }

    public void onAdClicked(InMobiNative nativeAd) {
    }

    public void onAdFullScreenDismissed(InMobiNative nativeAd) {
    }

    public void onAdFullScreenDisplayed(InMobiNative nativeAd) {
    }

    public void onAdFullScreenWillDisplay(InMobiNative nativeAd) {
    }

    public void onAdStatusChanged(InMobiNative nativeAd) {
    }

    public void onUserWillLeaveApplication(InMobiNative nativeAd) {
    }
}
