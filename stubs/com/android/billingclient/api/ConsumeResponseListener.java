// Stand-in for Google Play Billing's ConsumeResponseListener (see BillingClient): gets the answer to a consume.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
