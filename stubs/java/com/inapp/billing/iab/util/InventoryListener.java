// Stand-in for the billing library's inventory-query callback.
package com.inapp.billing.iab.util;

public interface InventoryListener {
    void a(Result result, Inventory inventory);
}
