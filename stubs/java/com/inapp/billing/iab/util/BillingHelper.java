// Stand-in for the in-app billing helper: setup succeeds and the inventory holds only test purchases (none unless a test adds one).
package com.inapp.billing.iab.util;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class BillingHelper {
    private static final Map<String, Purchase> testPurchases = new HashMap<>();

    // No billing service here, so the key is not checked.
    public BillingHelper(Context context, String base64PublicKey) {
    }

    // Only a test calls this: the next inventory holds that purchase.
    public static void addTestPurchase(String sku, String payload) {
        testPurchases.put(sku, new Purchase(sku, payload));
    }

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(new Result(0));
    }

    public void queryInventoryAsync(InventoryListener listener) {
        listener.a(new Result(0), new Inventory(new HashMap<>(testPurchases)));
    }

    // No purchase flow is ever started, so no result is ours.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
