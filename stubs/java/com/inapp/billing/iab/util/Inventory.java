// Stand-in for the billing library's inventory: the purchases owned, by SKU.
package com.inapp.billing.iab.util;

import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    public Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public boolean a(String sku) {
        return purchases.containsKey(sku);
    }
}
