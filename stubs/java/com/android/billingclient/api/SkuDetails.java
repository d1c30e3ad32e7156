/* Part of the Google Play Billing stand-in (see BillingClient): a product that the store lists. */
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
