// Stand-in for Google Play Billing's product (the library is not served to this build); only a test creates one.
package com.android.billingclient.api;

public class ProductDetails {
    public final String productId;
    public final String productType;

    public ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }
}
