/*
 * Wraps the product type a product-details query asks for; the type is fixed by the constructor
 * and never changes.
 */
package com.alritra.gamesdk.model;

import com.alritra.gamesdk.event.data.PayEventData;

/**
 * Which kind of products ExtendAPI.queryAllProductDetailsAsync lists.
 */
public class QueryAllProductDetailsParams {
    private final PayEventData.ProductType type;

    public QueryAllProductDetailsParams(PayEventData.ProductType type) {
        this.type = type;
    }

    public PayEventData.ProductType getType() {
        return type;
    }
}
