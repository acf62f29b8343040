package com.heytap.msp.account.bean;

// Stand-in for the account SDK's AccountCountry answer.
public class AccountCountry {
    public String country;
}
