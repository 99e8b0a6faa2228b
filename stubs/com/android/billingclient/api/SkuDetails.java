// Stand-in for the Play Billing Library 1.x SkuDetails: one product of StandInData's "billing" section.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    private final String sku;
    private final JSONObject product;

    SkuDetails(String sku, JSONObject product) {
        this.sku = sku;
        this.product = product;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return product.optString("title");
    }

    public String getDescription() {
        return product.optString("description");
    }

    public String getPrice() {
        return product.optString("price");
    }
}
