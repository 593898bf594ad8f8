// Stand-in for the billing library's purchase-finished callback.
package com.inapp.billing.iab.util;

public interface PurchaseListener {
    void a(Result result, Purchase purchase);
}
