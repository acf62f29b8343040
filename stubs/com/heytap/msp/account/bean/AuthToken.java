package com.heytap.msp.account.bean;

// Stand-in for the account SDK's AuthToken answer.
public class AuthToken {
    public String authToken;
}
