package com.alritra.gamesdk.pay.model;

/**
 * One way to pay; the highest isDefault is preselected.
 */
public class PayType {
    public String paytype;
    public int isDefault;
    public boolean switchPay;
}
