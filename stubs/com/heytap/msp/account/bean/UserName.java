package com.heytap.msp.account.bean;

// Stand-in for the account SDK's UserName answer.
public class UserName {
    public String userName;
}
