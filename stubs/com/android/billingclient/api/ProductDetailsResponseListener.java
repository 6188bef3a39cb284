// Stand-in for Google Play Billing's ProductDetailsResponseListener (see BillingClient): gets the answer to a product query.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
