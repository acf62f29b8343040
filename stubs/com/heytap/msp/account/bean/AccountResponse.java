// Stand-in for the vendor account SDK's login answer: the account token.
package com.heytap.msp.account.bean;

public class AccountResponse {
    public String token;

    public String getToken() {
        return token;
    }
}
