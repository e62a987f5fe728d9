package com.cocos.game;

/**
 * Process-wide ad state, set in MainApplication.onCreate before any ad is fetched.
 */
public class AdsManager {
    /**
     * Read by AppOpenManager.fetchAd. Becomes true once the Mobile Ads SDK is initialized.
     */
    public static boolean CanRequestAds = false;
}
