// Stand-in for the second vendor account SDK's client: keeps the settings it is started with.
package com.heytap.usercenter.accountsdk;

public class AccountAgentClient {
    private static final AccountAgentClient INSTANCE = new AccountAgentClient();
    private AccountSDKConfig config;

    public static AccountAgentClient get() {
        return INSTANCE;
    }

    public void init(AccountSDKConfig accountSDKConfig) {
        config = accountSDKConfig;
    }

    public AccountSDKConfig getConfig() {
        return config;
    }
}
