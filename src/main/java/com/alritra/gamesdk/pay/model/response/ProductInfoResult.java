package com.alritra.gamesdk.pay.model.response;

import com.google.gson.Gson;
import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.pay.model.ProductInfo;

import org.json.JSONObject;

/**
 * The pay server's answer to a charge: the product asked for, with the pay types it can be paid
 * by, under result.productInfo.
 */
public class ProductInfoResult extends ResultBase<ProductInfoResult> {
    public ProductInfo productInfo;

    @Override
    protected void parseResult(JSONObject result) {
        productInfo = parseProductInfo(result.optJSONObject("productInfo"));
    }

    static ProductInfo parseProductInfo(JSONObject json) {
        return json != null ? new Gson().fromJson(json.toString(), ProductInfo.class) : null;
    }
}
