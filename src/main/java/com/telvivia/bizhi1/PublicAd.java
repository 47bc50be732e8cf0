/*
 * Chooses between AdMob and InMobi for banner, interstitial and full-screen native launch ads,
 * loads the chosen ad and places or shows it in the app's current activity. Each entry point asks
 * getAdInfo for a source and an ID string of the form "<appID>,,<unitID>". It returns early when
 * that string is shorter than two characters or no network is available, and otherwise splits the
 * string for SDK init and loading. A failed banner or interstitial load retries once after
 * recording the failed ID in exceptBannerAdID or exceptInterstitialAdID. Native launch ads hold
 * App.rootApp.LaunchAdStatus at START while loading and showing, and interstitials wait until it
 * changes; all native state sits in three App.rootApp maps keyed by one ad key.
 */
package com.telvivia.bizhi1;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.example.guard.ABC;
import com.example.guard.D;
import com.example.guard.F;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PublicAd {

    /**
     * The current AdMob banner; a new one is created for every AdMob banner request, and the
     * previous one is destroyed first.
     */
    private AdView admobView;
    private InMobiBanner inmobiView;
    /**
     * Whichever banner, AdMob or InMobi, was placed last; it is removed from its parent before a
     * new banner is added, so only one banner is on screen.
     */
    private View adView;
    /**
     * Kept so that a retry started from a load-failure callback places the replacement banner at
     * the same bottom edge.
     */
    private double adViewBottomY;
    /**
     * Full ID string of the banner that failed last; getAdInfo avoids it on the next pick, and a
     * successful load clears it to null.
     */
    public String exceptBannerAdID;
    private InterstitialAd admobInterstitial;
    private InMobiInterstitial inmobiInterstitial;
    /**
     * Same role as exceptBannerAdID, but for interstitials.
     */
    public String exceptInterstitialAdID;
    /**
     * Time of the last interstitial request, in F.time() units, compared against
     * ABC.shared().fadInterval to throttle requests.
     */
    private double fadIntervalStartTime;
    /**
     * Time of the last native request, compared against ABC.shared().nadReShow.
     */
    private double nadReShowStartTime;
    /**
     * Bound to the main looper, so the delayed retries, the launch delay and the countdown ticks
     * all run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private static PublicAd aPublicAd = null;
    /**
     * Lazily creates the single instance on the first call and returns that same instance
     * afterwards; the private constructor keeps other classes from making more.
     */
    public static PublicAd shared() {
        if (aPublicAd == null) {
            aPublicAd = new PublicAd();
        }
        return aPublicAd;
    }
    private PublicAd() {
    }
    
    /**
     * Builds a map with adStyle, adSource ("admob" or "inmobi") and adID, where adID is the
     * configured string for the app identifier. Each source's base entry ("admobID" or
     * "inmobi5ID") is replaced by its "_i" or "_n" entry for interstitial or native styles, but
     * only when that entry is non-empty.
     */
    public Map getAdInfo(String exceptAdID, ADSTYLE adstyle) {
        Map publicParamDicM = ABC.shared().publicParamDicM;
        String identifier = ABC.shared().identifier;
        // Math.random() * 100 + 1 lies in [1, 101), so the cast yields a whole number from 1 to
        // 100 inclusive.
        long randomNum = (int) (Math.random() * 100.0 + 1.0);
        String key_P = identifier + "_P";
        String admobID = F.getStr(F.getMap(publicParamDicM, "admobID"), identifier);
        F.getInt(F.getMap(publicParamDicM, "admobID"), key_P);
        if (adstyle == ADSTYLE.ADSTYLE_Interstitial) {
            if (F.len(F.getStr(F.getMap(publicParamDicM, "admobID_i"), identifier)) > 0) {
                admobID = F.getStr(F.getMap(publicParamDicM, "admobID_i"), identifier);
                F.getInt(F.getMap(publicParamDicM, "admobID_i"), key_P);
            }
        }
        if (adstyle == ADSTYLE.ADSTYLE_Native) {
            if (F.len(F.getStr(F.getMap(publicParamDicM, "admobID_n"), identifier)) > 0) {
                admobID = F.getStr(F.getMap(publicParamDicM, "admobID_n"), identifier);
                F.getInt(F.getMap(publicParamDicM, "admobID_n"), key_P);
            }
        }
        String inmobiID = F.getStr(F.getMap(publicParamDicM, "inmobi5ID"), identifier);
        // Read from the same map that supplied inmobiID, under "<identifier>_P", and used as the
        // percentage of picks that go to InMobi.
        double inmobiRate = F.getInt(F.getMap(publicParamDicM, "inmobi5ID"), key_P);
        if (adstyle == ADSTYLE.ADSTYLE_Interstitial) {
            if (F.len(F.getStr(F.getMap(publicParamDicM, "inmobi5ID_i"), identifier)) > 0) {
                inmobiID = F.getStr(F.getMap(publicParamDicM, "inmobi5ID_i"), identifier);
                inmobiRate = F.getInt(F.getMap(publicParamDicM, "inmobi5ID_i"), key_P);
            }
        }
        if (adstyle == ADSTYLE.ADSTYLE_Native) {
            if (F.len(F.getStr(F.getMap(publicParamDicM, "inmobi5ID_n"), identifier)) > 0) {
                inmobiID = F.getStr(F.getMap(publicParamDicM, "inmobi5ID_n"), identifier);
                inmobiRate = F.getInt(F.getMap(publicParamDicM, "inmobi5ID_n"), key_P);
            }
        }
        String adSource = "admob";
        // With inmobiRate 30, draws 1 to 30 pick InMobi and draws 31 to 100 keep AdMob; a rate of
        // 0 never picks InMobi, and 100 always does.
        if (randomNum <= inmobiRate) {
            adSource = "inmobi";
        }
        // These overrides run after the random pick. An excluded or empty AdMob ID forces InMobi.
        // The InMobi check comes last, so if both IDs are excluded or empty the result is AdMob.
        if (admobID.equals(exceptAdID) || F.len(admobID) == 0) {
            adSource = "inmobi";
        }
        if (inmobiID.equals(exceptAdID) || F.len(inmobiID) == 0) {
            adSource = "admob";
        }
        Map adInfo = new HashMap<>();
        adInfo.put("adStyle", adstyle);
        adInfo.put("adSource", adSource);
        if (adSource.equals("admob")) {
            adInfo.put("adID", admobID);
        } else {
            adInfo.put("adID", inmobiID);
        }
        return adInfo;
    }
    
    /**
     * A result of 0 is ConnectionResult.SUCCESS, meaning Google Play services are present and
     * usable.
     */
    public boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }
    
    /**
     * Replaces the current banner with a newly loaded one whose bottom edge sits at
     * _adViewBottomY. A load failure calls this method again once, with the failed ID excluded.
     */
    public void addAdViewWithBottomY(double _adViewBottomY) {
        adViewBottomY = _adViewBottomY;
        Map adInfo = getAdInfo(exceptBannerAdID, ADSTYLE.ADSTYLE_Banner);
        F.log("adInfo:" + F.toJsonStr(adInfo));
        String adSource = F.getStr(adInfo, "adSource");
        String adID = F.getStr(adInfo, "adID");
        // Stops when getAdInfo produced no usable ID, for example when both configured IDs are
        // empty.
        if (F.len(adID) < 2) return ;
        NetworkInfo info;
        try {
            // Any exception is logged and treated as having no network.
            info = ((ConnectivityManager) App.rootApp.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception e) {
            F.log(e.getLocalizedMessage());
            info = null;
        }
        // With no active or available network nothing is loaded, and the existing banner stays in
        // place.
        if (info == null || !info.isAvailable()) return ;
        if (adView != null) {
            F.delView(adView);
        }
        // adID has the form "<appID>,,<unitID>"
        if ("admob".equals(adSource)) {
            // For "abc,,123", the first regex drops everything from the first ",," onward, giving
            // "abc", and the greedy second regex drops everything up to the last ",,", giving
            // "123".
            String admobKey = adID.replaceAll(",,.*", "");
            String admobID = adID.replaceAll(".*,,", "");
            // The SDK is initialized only while no AdMob banner has been created yet, so later
            // requests reuse that first initialization.
            if (admobView == null) {
                MobileAds.initialize(App.rootApp, admobKey);
            }
            if (admobView != null) {
                admobView.destroy();
                admobView = null;
            }
            this.admobView = new AdView(App.rootApp);
            this.admobView.setAdSize(AdSize.BANNER);
            // The frame size comes from AdSize.BANNER; addCurrentAdViewToTopView later repositions
            // the view using this width and height.
            this.admobView.setLayoutParams(D.FRAME(0.0, 0.0, admobView.getAdSize().getWidth(), admobView.getAdSize().getHeight()));
            admobView.setAdUnitId(admobID);
            AdRequest request = new AdRequest.Builder().build();
            admobView.loadAd(request);
            admobView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    F.log("admobView succeeded.");
                    exceptBannerAdID = null;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    F.log("admobView failed.");
                    if (exceptBannerAdID == null) {
                        exceptBannerAdID = adID;
                        addAdViewWithBottomY(adViewBottomY);
                    }
                }
            });
            adView = admobView;
        } else if ("inmobi".equals(adSource)) {
            String appID = adID.replaceAll(",,.*", "");
            long placementID = F.toLong(adID.replaceAll(".*,,", ""));
            if (inmobiView == null) {
                InMobiSdk.init(App.rootApp, appID);
            }
            if (inmobiView != null) {
                inmobiView.pause();
                inmobiView = null;
            }
            // The previous InMobi banner is only paused and dropped, and its replacement gets a
            // fixed 320 by 50 frame.
            this.inmobiView = new InMobiBanner(App.rootApp, placementID);
            this.inmobiView.setLayoutParams(D.FRAME(0.0, 0.0, 320.0, 50.0));
            this.inmobiView.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
            inmobiView.setListener(new BannerAdEventListener() {
                @Override
                public void onAdLoadSucceeded(InMobiBanner banner) {
                    super.onAdLoadSucceeded(banner);
                    F.log("inmobiView succeeded.");
                    exceptBannerAdID = null;
                }

                @Override
                public void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status) {
                    super.onAdLoadFailed(banner, status);
                    F.log("inmobiView failed." + status.getMessage());
                    // Same single-retry rule as the AdMob listener; the InMobi ID is excluded so
                    // getAdInfo falls back to AdMob.
                    if (exceptBannerAdID == null) {
                        exceptBannerAdID = adID;
                        addAdViewWithBottomY(adViewBottomY);
                    }
                }

                @Override
                public void onAdClicked(InMobiBanner banner, Map<Object, Object> params) {
                    super.onAdClicked(banner, params);
                    F.log("inmobiView onAdClicked");
                }

                @Override
                public void onAdDisplayed(InMobiBanner banner) {
                    super.onAdDisplayed(banner);
                    F.log("inmobiView onAdDisplayed");
                }

                @Override
                public void onAdDismissed(InMobiBanner banner) {
                    super.onAdDismissed(banner);
                    F.log("inmobiView onAdDismissed");
                }

                @Override
                public void onUserLeftApplication(InMobiBanner banner) {
                    super.onUserLeftApplication(banner);
                    F.log("inmobiView onUserLeftApplication");
                }

                @Override
                public void onRewardsUnlocked(InMobiBanner banner, Map<Object, Object> rewards) {
                    super.onRewardsUnlocked(banner, rewards);
                    F.log("inmobiView onRewardsUnlocked");
                }
            });
            inmobiView.load();
            adView = inmobiView; 
        }
        // Stays null only if adSource matched neither branch and no earlier banner exists.
        if (adView != null) {
            addCurrentAdViewToTopView();
        }
    }
    
    /**
     * Centers the banner horizontally and puts its bottom at adViewBottomY. With a screen width of
     * 375, a view width of 320, a view height of 50 and a bottom of 600, the frame starts at x
     * 27.5 and y 550.
     */
    private void addCurrentAdViewToTopView() {
        adView.setLayoutParams(D.FRAME((D.WIDTH_SCREEN()-D.WIDTH(adView))/2, adViewBottomY-D.HEIGHT(adView), D.WIDTH(adView), D.HEIGHT(adView)));
        F.addView(adView, App.rootApp.curActivity.selfview);
    }
    
    public void addInterstitial() {
        // Requests closer together than fadInterval are dropped; the start time is the zero
        // default on first use, so the first call passes whenever fadInterval does not exceed
        // F.time().
        if (F.time() - fadIntervalStartTime < ABC.shared().fadInterval) return ;
        // Stamped before loading, so a request counts toward the interval even if it fails; the
        // failure callbacks reset it to 0 so their retry is not throttled.
        fadIntervalStartTime = F.time();
        Map adInfo = getAdInfo(exceptInterstitialAdID, ADSTYLE.ADSTYLE_Interstitial);
        F.log("adInfo:" + F.toJsonStr(adInfo));
        String adSource = F.getStr(adInfo, "adSource");
        String adID = F.getStr(adInfo, "adID");
        if (F.len(adID) < 2) return ;
        NetworkInfo info;
        try {
            info = ((ConnectivityManager) App.rootApp.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception e) {
            F.log(e.getLocalizedMessage());
            info = null;
        }
        if (info == null || !info.isAvailable()) return ;
        if ("admob".equals(adSource)) {
            String admobKey = adID.replaceAll(",,.*", "");
            String admobID = adID.replaceAll(".*,,", "");
            if (admobInterstitial == null) {
                MobileAds.initialize(App.rootApp, admobKey);
            }
            // The previous interstitial object is simply replaced, and AdMob is initialized only
            // when no interstitial was created before.
            if (admobInterstitial != null) admobInterstitial = null;
            admobInterstitial = new InterstitialAd(App.rootApp);
            admobInterstitial.setAdUnitId(admobID);
            AdRequest request = new AdRequest.Builder().build();
            admobInterstitial.loadAd(request);
            admobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    F.log("admobInterstitial succeeded.");
                    exceptInterstitialAdID = null;
                    // The ad is shown as soon as it loads, unless a native launch ad is on screen.
                    if (admobInterstitial.isLoaded()) {
                        if (App.rootApp.LaunchAdStatus != LAUNCHAD_STATUS.LAUNCHAD_STATUS_START) {
                            admobInterstitial.show();
                        } else {
                            // launch ad still showing, retry later
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onAdLoaded();
                                }
                            }, 2000L);
                        }
                    } else {
                        F.log("admobInterstitial not ready");
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    F.log("admobInterstitial failed.");
                    // Records the failed ID and clears the throttle before re-entering
                    // addInterstitial, so getAdInfo picks the other source immediately; a second
                    // failure finds the field set and stops.
                    if (exceptInterstitialAdID == null) {
                        exceptInterstitialAdID = adID;
                        fadIntervalStartTime = 0.0;
                        addInterstitial();
                    }
                }
            });
        } else if ("inmobi".equals(adSource)) {
            String appID = adID.replaceAll(",,.*", "");
            long placementID = F.toLong(adID.replaceAll(".*,,", ""));
            if (inmobiInterstitial == null) {
                InMobiSdk.init(App.rootApp, appID);
            }
            // The listener is passed to the constructor here, unlike the AdMob path where it is
            // set after loadAd.
            if (inmobiInterstitial != null) inmobiInterstitial = null;
            inmobiInterstitial = new InMobiInterstitial(App.rootApp, placementID, new InterstitialAdEventListener() {
                @Override
                public void onAdLoadFailed(InMobiInterstitial interstitial, InMobiAdRequestStatus status) {
                    super.onAdLoadFailed(interstitial, status);
                    F.log("inmobiInterstitial failed." + status.getMessage());
                    if (exceptInterstitialAdID == null) {
                        exceptInterstitialAdID = adID;
                        fadIntervalStartTime = 0.0;
                        addInterstitial();
                    }
                }

                @Override
                public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
                    super.onAdLoadSucceeded(interstitial);
                    F.log("inmobiInterstitial succeeded.");
                    exceptInterstitialAdID = null;
                    // Uses the interstitial passed to the callback, so the delayed retry re-checks
                    // readiness on that same object.
                    if (interstitial.isReady()) {
                        if (App.rootApp.LaunchAdStatus != LAUNCHAD_STATUS.LAUNCHAD_STATUS_START) {
                            interstitial.show();
                        } else {
                            // launch ad still showing, retry later
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onAdLoadSucceeded(interstitial);
                                }
                            }, 2000L);
                        }
                    } else {
                        F.log("InMobiInterstitial not ready");
                    }
                }

                @Override
                public void onAdReceived(InMobiInterstitial interstitial) {
                    super.onAdReceived(interstitial);
                    F.log("inmobiInterstitial onAdReceived");
                }

                @Override
                public void onAdClicked(InMobiInterstitial interstitial, Map<Object, Object> params) {
                    super.onAdClicked(interstitial, params);
                    F.log("inmobiInterstitial onAdClicked " + params.size());
                }

                @Override
                public void onAdWillDisplay(InMobiInterstitial interstitial) {
                    super.onAdWillDisplay(interstitial);
                    F.log("inmobiInterstitial onAdWillDisplay " + interstitial);
                }

                @Override
                public void onAdDisplayed(InMobiInterstitial interstitial) {
                    super.onAdDisplayed(interstitial);
                    F.log("inmobiInterstitial onAdDisplayed " + interstitial);
                }

                @Override
                public void onAdDisplayFailed(InMobiInterstitial interstitial) {
                    super.onAdDisplayFailed(interstitial);
                    F.log("inmobiInterstitial onAdDisplayFailed FAILED");
                }

                @Override
                public void onAdDismissed(InMobiInterstitial interstitial) {
                    super.onAdDismissed(interstitial);
                    F.log("inmobiInterstitial onAdDismissed " + interstitial);
                }

                @Override
                public void onUserLeftApplication(InMobiInterstitial interstitial) {
                    super.onUserLeftApplication(interstitial);
                    F.log("inmobiInterstitial onUserWillLeaveApplication " + interstitial);
                }

                @Override
                public void onRewardsUnlocked(InMobiInterstitial interstitial, Map<Object, Object> rewards) {
                    super.onRewardsUnlocked(interstitial, rewards);
                    F.log("inmobiInterstitial onRewardsUnlocked " + rewards.size());
                }
            });
            inmobiInterstitial.load();
        } 
    }
    
    //Native
    public void addNative() {
        // Throttled by nadReShow the same way addInterstitial is throttled by fadInterval.
        if (F.time() - nadReShowStartTime < ABC.shared().nadReShow) return ;
        nadReShowStartTime = F.time();
        NetworkInfo info = null;
        // Passing null excludes no ID, so both sources stay eligible; native loads have no failure
        // retry.
        Map adInfo = getAdInfo(null, ADSTYLE.ADSTYLE_Native);
        F.log("adInfo:" + F.toJsonStr(adInfo));
        String adSource = F.getStr(adInfo, "adSource");
        String adID = F.getStr(adInfo, "adID");
        if (F.len(adID) < 2) return ;
        try {
            info = ((ConnectivityManager) App.rootApp.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        } catch (Exception e) {
            F.log(e.getLocalizedMessage());
        }
        if (info == null || !info.isAvailable()) return ;
        // Key markers identify launch ads from either source, so each new request first tears down
        // every earlier launch ad, including its view, SDK object and stored data.
        if (App.rootApp.nativeAdMapM != null) {
            // iterate over a copy, removeNativeAd modifies the map
            for (Object fKey : new ArrayList<Object>(App.rootApp.nativeAdMapM.keySet())) {
                String key = F.toString(fKey);
                if (key.matches(".*_LaunchGADNative_.*|.*_LaunchIMNative_.*")) {
                    removeNativeAd(key);
                }
            }
        }
        // Only "_LaunchIMNative_" builds an ad inside addNative2. Any other source sets END so
        // interstitials waiting on the launch ad are not held back.
        if ("admob".equals(adSource)) {
            addNative2("_LaunchGADNative_");
        } else if ("inmobi".equals(adSource)) {
            addNative2("_LaunchIMNative_");
        } else {
            App.rootApp.LaunchAdStatus = LAUNCHAD_STATUS.LAUNCHAD_STATUS_END;
            F.log("今后扩展");
        }
    }
    
    /**
     * Undoes everything addNative2 stored under adKey: it detaches the full-screen view, destroys
     * the InMobi object and deletes the key from all three maps. A key missing from a map is
     * skipped.
     */
    private void removeNativeAd(String adKey) {
        ViewGroup bindView = (ViewGroup) F.get(App.rootApp.nativeAdBindViewMapM, adKey);
        if (bindView != null) {
            F.del(App.rootApp.nativeAdBindViewMapM, adKey);
            F.delView(bindView);
        }
        Object inmobiNative = F.get(App.rootApp.nativeAdMapM, adKey);
        if (inmobiNative != null) {
            if (InMobiNative.class.isInstance(inmobiNative)) {
                ((InMobiNative) inmobiNative).destroy();
            }
            F.del(App.rootApp.nativeAdMapM, adKey);
        }
        F.del(App.rootApp.nativeAdBookDicMapM, adKey);
    }
    
    /**
     * Loads one InMobi native ad to be shown as a full-screen launch ad. The key marker selects
     * the branch, and the InMobi ID falls back from "inmobi5ID_n" to "inmobi5ID".
     */
    private void addNative2(String _adKey) {
        Map publicParamDicM = ABC.shared().publicParamDicM;
        String identifier = ABC.shared().identifier;
        F.getStr(F.getMap(publicParamDicM, "admobID_n"), identifier);
        String inmobiID = F.getStr(F.getMap(publicParamDicM, "inmobi5ID_n"), identifier);
        // as in getAdInfo, the base ID applies when the native entry is empty
        if (F.len(inmobiID) == 0) inmobiID = F.getStr(F.getMap(publicParamDicM, "inmobi5ID"), identifier);
        // All three maps are created together on the first call, together with the single InMobi
        // SDK init, which takes the part of the ID before ",,".
        if (App.rootApp.nativeAdMapM == null) {
            App.rootApp.nativeAdMapM = new HashMap<>();
            App.rootApp.nativeAdBookDicMapM = new HashMap<>();
            App.rootApp.nativeAdBindViewMapM = new HashMap<>();
            InMobiSdk.init(App.rootApp, inmobiID.replaceAll(",,.*", ""));
        }
        // Status goes to START before loading, so interstitials wait from this point. The failure
        // callback, the countdown's end or a missing view sets END again.
        if ("_LaunchIMNative_".equals(_adKey)) {
            App.rootApp.LaunchAdStatus = LAUNCHAD_STATUS.LAUNCHAD_STATUS_START;
            long placementID = F.toLong(inmobiID.replaceAll(".*,,", ""));
            // Milliseconds, marker and placement ID joined together; for time 5000 and placement
            // 42 the key is "5000_LaunchIMNative_42". The marker in the key lets the regex in
            // addNative find and remove the ad later.
            final String adKey = String.format("%s%s%s", new Date().getTime(), _adKey, placementID);
            InMobiNative inmobiNative = new InMobiNative(App.rootApp, placementID, new NativeAdEventListener() {
                @Override
                public void onAdLoadSucceeded(@NonNull InMobiNative nativeAd) {
                    // The custom content is turned into a JSON string and parsed back into a map,
                    // and its fields are read from the nested "nameValuePairs" map.
                    Map contentMap = F.getMap(F.toMap(F.toJsonObj(F.toJsonStr(nativeAd.getCustomAdContent()))), "nameValuePairs");
                    String description = String.format("%s\n", F.getStr(contentMap, "description"));
                    String imageUrl = F.getStr(F.getMap(F.getMap(contentMap, "screenshots"), "nameValuePairs"), "url");
                    final Map bookDic = new HashMap<>();
                    // The ID is the MD5 of the landing URL, so two ads with the same URL share an
                    // ID; the description fills the name, time and chapterTitle fields.
                    F.set(bookDic, "ID", F.md5(F.getStr(contentMap, "landingURL")));
                    F.set(bookDic, "title", F.getStr(contentMap, "title"));
                    F.set(bookDic, "name", description);
                    F.set(bookDic, "time", description);
                    F.set(bookDic, "chapterTitle", description);
                    F.set(bookDic, "href", F.getStr(contentMap, "landingURL"));
                    F.set(bookDic, "rating", F.getStr(contentMap, "rating"));
                    F.set(bookDic, "src", imageUrl);
                    F.set(bookDic, "src0", imageUrl);
                    F.set(bookDic, "isVideo", F.get(contentMap, "isVideo"));
                    // NativeUUID links this data back to the map key, and afterDelayLaunchAd uses
                    // it to find the view.
                    F.set(bookDic, "NativeUUID", adKey);
                    F.set(App.rootApp.nativeAdBookDicMapM, adKey, bookDic);
                    // The container is screen-sized and black, and it is only stored here;
                    // afterDelayLaunchAd attaches it after the configured delay.
                    FrameLayout.LayoutParams bounds = D.FRAME(0.0, 0.0, D.WIDTH_SCREEN(), D.HEIGHT_SCREEN());
                    FrameLayout bindView = new FrameLayout(App.rootApp);
                    bindView.setBackgroundColor(Color.BLACK);
                    bindView.setLayoutParams(bounds);
                    F.set(App.rootApp.nativeAdBindViewMapM, adKey, bindView);
                    DisplayMetrics metrics = new DisplayMetrics();
                    App.rootApp.curActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    View contentView = nativeAd.getPrimaryViewOfWidth(App.rootApp.curActivity, bindView, bindView, metrics.widthPixels);
                    // Vertically centers the primary view: for a container height of 800 and
                    // content height of 300, the content starts at y 250.
                    bindView.addView(contentView, D.FRAME(0.0, (D.HEIGHT(bindView)-D.HEIGHT(contentView))/2, D.WIDTH(contentView), D.HEIGHT(contentView)));
                    Button aButton = new Button(App.rootApp.curActivity);
                    // Places a 36-square button 10 units from the right edge and 10 units below
                    // the status bar.
                    aButton.setLayoutParams(D.FRAME(D.WIDTH_SCREEN()-36-10, D.HEIGHT_STATUSBAR()+10, 36.0, 36.0));
                    aButton.setText("跳过");
                    aButton.setBackgroundColor(Color.LTGRAY);
                    aButton.setTextColor(Color.WHITE);
                    aButton.setTextSize(10.0F);
                    aButton.setGravity(Gravity.CENTER);
                    // The eight values are the x and y radii of the four corners, each 18 dp.
                    float[] radii = {D.DP2PX(18.0), D.DP2PX(18.0), D.DP2PX(18.0), D.DP2PX(18.0), D.DP2PX(18.0),
                            D.DP2PX(18.0), D.DP2PX(18.0), D.DP2PX(18.0)};
                    aButton.setBackground(new ShapeDrawable(new RoundRectShape(radii, null, null)));
                    // A click passes progress 1.0, so the countdown's first step already exceeds 1
                    // and closes the launch ad at once.
                    aButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            timerSkipBtn(aButton, 1.0);
                        }
                    });
                    bindView.addView(aButton);
                    // Read in seconds and converted to milliseconds; for example, 1.5 gives a 1500
                    // ms wait before the ad appears.
                    double delayLaunchAd = F.getDouble(F.getMap(ABC.shared().publicParamDicM, "nativeAd"), "delayLaunchAd");
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            afterDelayLaunchAd(bookDic);
                        }
                    }, F.toLong(delayLaunchAd * 1000.0));
                }

                // Ends the launch state and deletes the map entry, so nothing waits on this ad.
                @Override
                public void onAdLoadFailed(@NonNull InMobiNative nativeAd, @NonNull InMobiAdRequestStatus requestStatus) {
                    F.log("inmobiNative failed." + requestStatus.getMessage());
                    App.rootApp.LaunchAdStatus = LAUNCHAD_STATUS.LAUNCHAD_STATUS_END;
                    F.del(App.rootApp.nativeAdMapM, adKey);
                }

                @Override
                public void onAdImpressed(@NonNull InMobiNative nativeAd) {
                    F.log("inmobiNative onAdImpressed.");
                }

                @Override
                public void onAdClicked(@NonNull InMobiNative nativeAd) {
                    F.log("inmobiNative onAdClicked.");
                }

                @Override
                public void onAdFullScreenDismissed(InMobiNative nativeAd) {
                }

                @Override
                public void onAdFullScreenDisplayed(InMobiNative nativeAd) {
                }

                @Override
                public void onAdFullScreenWillDisplay(InMobiNative nativeAd) {
                }

                @Override
                public void onAdStatusChanged(@NonNull InMobiNative nativeAd) {
                }

                @Override
                public void onUserWillLeaveApplication(InMobiNative nativeAd) {
                }
            });
            inmobiNative.load();
            // Stored only after load() is called, under the same key the callbacks use.
            F.set(App.rootApp.nativeAdMapM, adKey, inmobiNative);
        }
    }
    
    /**
     * Advances a countdown by one tick, updates the button label with the whole seconds left, and
     * schedules the next tick about every 33 ms. When progress reaches 1 it removes the button's
     * parent and sets END.
     */
    private void timerSkipBtn(Button skipBtn, double progress) {
        double time = F.getDouble(F.getMap(ABC.shared().publicParamDicM, "nativeAd"), "skipTime");
        // A skipTime of 0 would make the step infinite, so 0.01 is used; the step then exceeds 1
        // and the countdown finishes on the first tick.
        if (time == 0.0) time = 0.01;
        // 30 steps per second
        double newProgress = progress + 1.0 / (30.0 * time);
        // remaining seconds
        skipBtn.setText(F.toString(F.toInt(Math.ceil(time * (1.0 - newProgress)))) + "跳过");
        // With skipTime 5 each tick adds 1/150. The first label is ceil(5 × 149/150) = 5, and the
        // countdown ends after about 150 ticks, or roughly 5 seconds.
        if (newProgress < 1.0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timerSkipBtn(skipBtn, newProgress);
                }
            }, F.toLong(1000.0 / 30.0));
        } else {
            // The parent is the full-screen container, so removing it takes the whole launch ad
            // off screen.
            F.delView((ViewGroup) skipBtn.getParent());
            App.rootApp.LaunchAdStatus = LAUNCHAD_STATUS.LAUNCHAD_STATUS_END;
        }
    }
    
    /**
     * Runs after the launch delay and shows the stored container for this ad on top of the current
     * activity, then starts its countdown.
     */
    private void afterDelayLaunchAd(Map bookDic) {
        String adKey = F.getStr(bookDic, "NativeUUID");
        ViewGroup bindView = (ViewGroup) F.get(App.rootApp.nativeAdBindViewMapM, adKey);
        // The container can be missing, for example when a newer addNative call already removed
        // this key, and then only the status is reset.
        if (bindView != null) {
            F.setAlpha(1.0F, bindView);
            App.rootApp.curActivity.addContentView(bindView, bindView.getLayoutParams());
            for (int i = 0; i < bindView.getChildCount(); i++) {
                View aView = bindView.getChildAt(i);
                if (Button.class.isInstance(aView)) {
                    Button button = (Button) aView;
                    // Finds the skip button by its label text; returning here leaves the status at
                    // START until the countdown ends it.
                    if (F.toString(button.getText()).contains("跳过")) {
                        timerSkipBtn(button, 0.0);
                        return ;
                    }
                }
            }
        }
        // Reached when there is no container or no skip button, so no countdown would ever end the
        // launch state.
        App.rootApp.LaunchAdStatus = LAUNCHAD_STATUS.LAUNCHAD_STATUS_END;
    }
}
