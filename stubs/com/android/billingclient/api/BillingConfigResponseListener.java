// Stand-in for Google Play Billing's BillingConfigResponseListener (see BillingClient): gets the store config; null unless the result is OK.
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
