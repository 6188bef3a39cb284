package com.alritra.gamesdk.pay;

/**
 * Set by a game that delivers Google purchases itself: it gets each verified purchase as JSON and
 * confirms the delivery, after which the purchase is consumed.
 */
public interface LocalDeliverListener {
    void notifyDeliver(String json, VerifyCallback callback);

    interface VerifyCallback {
        void onConfirm();
    }
}
