// Stand-in for the second vendor account SDK's settings: the context and the server environment.
package com.heytap.usercenter.accountsdk;

import android.content.Context;

public class AccountSDKConfig {
    public enum ENV {
        ENV_OP_TEST_3,
        ENV_OP_RELEASE
    }

    public final Context context;
    public final ENV env;

    private AccountSDKConfig(Builder builder) {
        context = builder.context;
        env = builder.env;
    }

    public static class Builder {
        private Context context;
        private ENV env = ENV.ENV_OP_RELEASE;

        public Builder context(Context value) {
            context = value;
            return this;
        }

        public Builder env(ENV value) {
            env = value;
            return this;
        }

        public AccountSDKConfig create() {
            return new AccountSDKConfig(this);
        }
    }
}
