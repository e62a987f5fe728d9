package com.android.billingclient.api;

/** Stand-in for the Play Billing listener of the answer to an acknowledgement. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
