/*
 * Keeps a second, separate process-wide cache of CachePurchase entries keyed by order id.
 * getInventory always returns the one instance built by the CREATOR holder, and every method reads
 * or changes its single map.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class InventoryNew {

    private Map<String, CachePurchase> mPurchaseMap;

    private InventoryNew() {
        if (mPurchaseMap == null) {
            mPurchaseMap = new HashMap<>();
        }
    }

    public static InventoryNew getInventory() {
        return CREATOR.INS;
    }

    /**
     * Replacing an empty map with a new one detaches any earlier caller's reference to that empty
     * map from the store.
     */
    public Map<String, CachePurchase> getmPurchaseMap() {
        if (mPurchaseMap.isEmpty()) {
            mPurchaseMap = new HashMap<>();
        }
        return mPurchaseMap;
    }

    /**
     * Returns "" for an empty store. A key missing from a non-empty store yields the Gson text
     * "null".
     */
    public String getOneOfPurchase(String orderNo) {
        if (mPurchaseMap.isEmpty()) {
            return "";
        }
        return new Gson().toJson(mPurchaseMap.get(orderNo));
    }

    /**
     * A non-empty argument becomes the store itself, not a copy. An empty argument leaves the
     * current map in place.
     */
    public void setmPurchaseMap(Map<String, CachePurchase> mPurchaseMap) {
        if (!mPurchaseMap.isEmpty()) {
            this.mPurchaseMap = mPurchaseMap;
        }
    }

    public CachePurchase getPurchase(String info) {
        return mPurchaseMap.get(info);
    }

    public void addPurchase(String orderId, CachePurchase purchase) {
        if (orderId != null) {
            mPurchaseMap.put(orderId, purchase);
        }
    }

    public void removePurchase(String info) {
        mPurchaseMap.remove(info);
    }

    /**
     * Installs a new map instead of clearing the old one, so maps previously returned by
     * getmPurchaseMap keep their entries.
     */
    public void removeAllPurchase(){
        mPurchaseMap = new HashMap<>();
    }

    private static final class CREATOR {
        private static final InventoryNew INS = new InventoryNew();
    }
}
