// Stand-in for the billing library's result: response 0 is success.
package com.inapp.billing.iab.util;

public class Result {
    private final int response;

    public Result(int response) {
        this.response = response;
    }

    public boolean b() {
        return response == 0;
    }
}
