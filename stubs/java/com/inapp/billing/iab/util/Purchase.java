// Stand-in for the billing library's purchase: its SKU and developer payload.
package com.inapp.billing.iab.util;

public class Purchase {
    private final String sku;
    private final String payload;

    public Purchase(String sku, String payload) {
        this.sku = sku;
        this.payload = payload;
    }

    public String b() {
        return sku;
    }

    public String c() {
        return payload;
    }
}
