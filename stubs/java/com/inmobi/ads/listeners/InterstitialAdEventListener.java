// Plain stand-in for the InMobi SDK (not rebuilt, no registry serves it here): only the members
// this app calls. A load reports that no ad came; nothing is shown.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public abstract class InterstitialAdEventListener {
    public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
    }

    public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
    }

    public void onAdClicked(InMobiInterstitial interstitial, Map<Object, Object> params) {
    }

    public void onAdDisplayed(InMobiInterstitial interstitial) {
    }

    public void onAdDismissed(InMobiInterstitial interstitial) {
    }

    public void onUserLeftApplication(InMobiInterstitial interstitial) {
    }

    public void onRewardsUnlocked(InMobiInterstitial interstitial, Map<Object, Object> rewards) {
    }

    public void onAdReceived(InMobiInterstitial interstitial) {
    }

    public void onAdWillDisplay(InMobiInterstitial interstitial) {
    }

    public void onAdDisplayFailed(InMobiInterstitial interstitial) {
    }
}
