// Stand-in for the vendor account SDK's account record.
package com.heytap.usercenter.accountsdk.model;

public class AccountEntity {
    public String ssoid;

    public String getSsoid() {
        return ssoid;
    }
}
