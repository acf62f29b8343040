package com.heytap.usercenter.accountsdk.http;

// Stand-in for the account SDK's basic-info request body: the account token.
public class AccountBasicParam {
    public final String token;

    public AccountBasicParam(String token) {
        this.token = token;
    }
}
