// Stand-in for the vendor account SDK's user info: id and country of the account.
package com.heytap.usercenter.accountsdk.model;

public class BasicUserInfo {
    public String ssoid;
    public String country;
    /** Until when (ms) a cached copy counts as fresh. */
    public long validTime;
}
