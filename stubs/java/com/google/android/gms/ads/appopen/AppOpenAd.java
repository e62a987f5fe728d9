package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for the Mobile Ads SDK's app-open ad; the ad service is not here. A load delivers an
 * ad on the main thread; showing it puts it on screen, and the player's closing of it is
 * {@link #closeAdOnScreen()}.
 */
public class AppOpenAd {
    private static final String DOMAIN = "com.google.android.gms.ads";
    private static AppOpenAd onScreen;

    private FullScreenContentCallback fullScreenContentCallback;

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        // Always delivers an ad here, whatever the ad unit, request or orientation; a real load
        // can fail.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new AppOpenAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        if (activity == null) {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                        new AdError(1, "No activity to show the ad in", DOMAIN));
            }
            return;
        }
        onScreen = this;
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
        }
    }

    /** The player closes the ad on screen; false when no ad is showing. */
    public static boolean closeAdOnScreen() {
        AppOpenAd ad = onScreen;
        if (ad == null) {
            return false;
        }
        onScreen = null;
        if (ad.fullScreenContentCallback != null) {
            ad.fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
        return true;
    }
}
