package com.cocos.game;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Ads are set up before the app-open manager, which fetches as soon as it may.
        MobileAds.initialize(this);
        AdsManager.CanRequestAds = true;

        // The new object is not kept here; it is reached through AppOpenManager.Instance.
        new AppOpenManager(this);
    }
}
