package com.android.billingclient.api;

/** Stand-in for the Play Billing Library's obfuscated account ids of a purchase (see BillingClient). */
public class AccountIdentifiers {
    private final String profileId;

    AccountIdentifiers(String profileId) {
        this.profileId = profileId;
    }

    public String getObfuscatedProfileId() {
        return profileId;
    }
}
