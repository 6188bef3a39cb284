package com.alritra.gamesdk.pay.model;

import java.util.ArrayList;

/**
 * A product as the pay server describes it, with the pay types offered for it.
 */
public class ProductInfo {
    public String prodId;
    public String userId;
    public String prodName;
    public String prodPrice;
    public String clientId;
    public String appInfo;
    public int prodCount;
    public ArrayList<PayType> types;
}
