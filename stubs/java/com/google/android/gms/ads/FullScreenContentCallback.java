package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's callback on a full-screen ad's showing and closing. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
