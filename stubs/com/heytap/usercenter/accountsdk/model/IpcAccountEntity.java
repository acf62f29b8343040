package com.heytap.usercenter.accountsdk.model;

// Stand-in for the account SDK's account record passed between processes.
public class IpcAccountEntity {
    public String accountName;
    public String ssoid;
    public String authToken;
}
