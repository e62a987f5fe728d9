package com.google.android.gms.ads;

/** Stand-in for the Mobile Ads SDK's error for an ad that could not be loaded. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
