package com.android.billingclient.api;

/** Stand-in for the Play Billing listener of the billing connection's state. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
