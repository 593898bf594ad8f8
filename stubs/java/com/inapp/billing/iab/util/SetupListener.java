// Stand-in for the billing library's setup callback.
package com.inapp.billing.iab.util;

public interface SetupListener {
    void onSetupFinished(Result result);
}
