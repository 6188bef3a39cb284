package com.alritra.gamesdk.pay.model.response;

import com.alritra.gamesdk.model.response.ResultBase;
import com.alritra.gamesdk.pay.model.ProductInfo;

import org.json.JSONObject;

/**
 * The pay server's answer to a diamond consume: the product consumed, under result.consumeInfo.
 */
public class ConsumeInfoResult extends ResultBase<ConsumeInfoResult> {
    public ProductInfo consumeInfo;

    @Override
    protected void parseResult(JSONObject result) {
        consumeInfo = ProductInfoResult.parseProductInfo(result.optJSONObject("consumeInfo"));
    }
}
