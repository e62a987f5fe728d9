package com.android.billingclient.api;

/** Stand-in for the Play Billing listener of the answer to a consumption. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
