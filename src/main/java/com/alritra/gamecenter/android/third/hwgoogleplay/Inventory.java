/*
 * Keeps a process-wide cache of CachePurchase entries keyed by order id. getInventory always
 * returns the same instance, which is built lazily by the CREATOR holder class.
 */
package com.alritra.gamecenter.android.third.hwgoogleplay;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private Map<String, CachePurchase> mPurchaseMap;

    private Inventory() {
        if (mPurchaseMap == null) {
            mPurchaseMap = new HashMap<>();
        }
    }

    public static Inventory getInventory() {
        return CREATOR.INS;
    }

    /**
     * An empty map is swapped for a new empty one, so a caller still holding the old empty map
     * sees none of the later additions.
     */
    public Map<String, CachePurchase> getmPurchaseMap() {
        if (mPurchaseMap.isEmpty()) {
            mPurchaseMap = new HashMap<>();
        }
        return mPurchaseMap;
    }

    /**
     * Returns "" only when the map is empty. If the map has entries but not orderNo, Gson
     * serializes the null lookup as "null".
     */
    public String getOneOfPurchase(String orderNo) {
        if (mPurchaseMap.isEmpty()) {
            return "";
        }
        return new Gson().toJson(mPurchaseMap.get(orderNo));
    }

    /**
     * Empty maps are ignored. A non-empty one is adopted by reference, so later changes the caller
     * makes to it show up here too.
     */
    public void setmPurchaseMap(Map<String, CachePurchase> mPurchaseMap) {
        if (!mPurchaseMap.isEmpty()) {
            this.mPurchaseMap = mPurchaseMap;
        }
    }

    public CachePurchase getPurchase(String info) {
        return mPurchaseMap.get(info);
    }

    /**
     * A null orderId is dropped silently, and a repeated id replaces the earlier purchase.
     */
    public void addPurchase(String orderId, CachePurchase purchase) {
        if (orderId != null) {
            mPurchaseMap.put(orderId, purchase);
        }
    }

    public void removePurchase(String info) {
        mPurchaseMap.remove(info);
    }

    /**
     * The JVM initializes this holder class on first access, so INS is built once, when
     * getInventory is first called.
     */
    private static final class CREATOR {
        private static final Inventory INS = new Inventory();
    }
}
