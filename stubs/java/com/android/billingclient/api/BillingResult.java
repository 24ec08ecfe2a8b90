package com.android.billingclient.api;

/** Stand-in for the Play Billing Library's result of a call (see BillingClient). */
public class BillingResult {
    private final int code;
    private final String message;

    BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getResponseCode() {
        return code;
    }

    public String getDebugMessage() {
        return message;
    }
}
