// Stand-in for the vendor account SDK's request: which app asks.
package com.heytap.msp.account.bean;

public class AccountRequest {
    public final String appKey;

    public AccountRequest(String appKey) {
        this.appKey = appKey;
    }

    /** The key of the app that asks (this app's own key in the SDK; empty here). */
    public static String a() {
        return "";
    }
}
