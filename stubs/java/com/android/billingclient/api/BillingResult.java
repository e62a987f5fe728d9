package com.android.billingclient.api;

/** Stand-in for the Play Billing result: a response code from BillingClient.BillingResponseCode. */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
