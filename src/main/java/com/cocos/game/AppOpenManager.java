package com.cocos.game;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.cocos.lib.JsbBridge;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Static so the "ad on screen" state outlives any one manager instance. It is set only once
     * the ad actually appears, not when show is requested.
     */
    private static boolean isShowingAd = false;

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    private final MainApplication myApplication;

    private Activity currentActivity;
    private long loadTime = 0;

    public static AppOpenManager Instance;

    /**
     * Registers for both per-activity callbacks and process lifecycle events, so currentActivity
     * is tracked before the process ON_START triggers a show attempt.
     */
    public AppOpenManager(MainApplication myApplication) {
        // The last constructed manager wins the static Instance slot.
        Instance = this;
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Loads an ad only when AdsManager allows requests and no unexpired ad is held. Loading is
     * skipped while no activity is known, because the request needs that activity's orientation.
     */
    public void fetchAd() {
        if(!AdsManager.CanRequestAds) return;

        if (isAdAvailable()) {
            return;
        }

        // A new callback replaces the previous one on every fetch. A failed load leaves appOpenAd
        // null, so the next fetch tries again.
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
                // Records when the ad arrived, in epoch milliseconds. This is the base for the age
                // check below.
                loadTime = (new Date()).getTime();

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

            }
        };

        if(currentActivity !=null)
        {
            int orientation = currentActivity.getRequestedOrientation();
            AdRequest request = getAdRequest();
            AppOpenAd.load(
                    myApplication, AD_UNIT_ID, request,
                    orientation, loadCallback);
        }

    }

    private AdRequest getAdRequest()
    {
        return new AdRequest.Builder().build();
    }

    /**
     * Compares the ad's age with numHours. For example, numHours 4 gives a limit of 4 * 3,600,000
     * = 14,400,000 ms. If nothing has loaded, loadTime is 0 and the age is the whole epoch time.
     */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    public boolean lastIsRewarded = false;
    public boolean isAdAvailable() {


        // A pending lastIsRewarded flag makes exactly one availability check report no ad, then
        // clears itself. fetchAd also calls this method, so a fetch can consume the flag before
        // showAdIfAvailable sees it.
        if(lastIsRewarded)
        {
           lastIsRewarded = false;
           return false;
        }

        // An ad held for four hours or more has expired and no longer counts as available.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    /**
     * isFirst marks the preroll ad. finishPreroll is sent to script after that ad is dismissed or
     * fails to show, or at once when there is none, so the script is released on every path.
     */
    public void showAdIfAvailable(boolean isFirst) {
        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.
        Log.d("STUCK_CHECK","INSIDE METHOD SHOW AD IF AVAILABLE: " + isFirst);
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {

                            // The ad has been shown, so drop it before fetching its replacement.
                            // Otherwise fetchAd would see an ad as still available and skip the
                            // load.
                            appOpenAd = null;
                            isShowingAd = false;

                            fetchAd();

                            if(isFirst)
                            {
                                JsbBridge.sendToScript("finishPreroll","");
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // The ad cannot be shown, so drop it, fetch another and release the
                            // preroll wait as a dismissal would.
                            appOpenAd = null;
                            fetchAd();

                            if(isFirst)
                            {
                                JsbBridge.sendToScript("finishPreroll","");
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };

            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // currentActivity is null here if the current activity was destroyed; the show then
            // fails.
            appOpenAd.show(currentActivity);

        } else {

            // Nothing will be shown, so release the preroll wait now instead of after a dismissal.
            if(isFirst)
            {
                JsbBridge.sendToScript("finishPreroll","");
            }

            Log.d(LOG_TAG, "Can not show ad.");
            fetchAd();
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Both started and resumed set the target, so show() uses the foreground activity.
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {}

    @Override
    public void onActivityPaused(@NonNull Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Cleared only when the current activity is destroyed. Until the next start, fetches are
        // skipped.
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }


    /**
     * Process-wide start, meaning the app came to the foreground. Non-preroll show attempts happen
     * only from here.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable(false);
        Log.d(LOG_TAG, "onStart");
    }
}
