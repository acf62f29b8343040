/*
 * Holds the account SDK settings as public fields that the nested builder fills and build() copies
 * into a new config. Callers assign builder fields directly or through the chaining setters, then
 * call build(). Each build() copies the builder's values into a fresh AccountConfig, so later
 * builder changes do not reach an already built config. The statistics and extension references
 * are shared between builder and config, not duplicated.
 */
package com.heytap.msp.sdk.account;

import androidx.annotation.Keep;

import com.heytap.service.accountsdk.IStatistics;

/**
 * sdk 配置信息
 *
 */
@Keep
public class AccountConfig {
    public boolean isExp;
    public String country;
    public int env;
    public IStatistics statistics;
    public boolean isFromOp;
    public boolean useHeytapAccount;

    public AccountExtension extension;

    /**
     * Lists every field except extension, so the extension object never appears in this string.
     */
    @Override
    public String toString() {
        return "AccountConfig{" +
                "isExp=" + isExp +
                ", country='" + country + '\'' +
                ", env=" + env +
                ", statistics=" + statistics +
                ", isFromOp=" + isFromOp +
                ", useHeytapAccount=" + useHeytapAccount +
                '}';
    }

    /**
     * Private, so instances can only come from AccountConfigBuilder.build(); every field is read
     * from the builder at that moment.
     */
    private AccountConfig(AccountConfigBuilder builder) {
        isExp = builder.isExp;
        country = builder.country;
        env = builder.env;
        statistics = builder.statistics;
        isFromOp = builder.isFromOp;
        useHeytapAccount = builder.useHeytapAccount;
        extension = builder.extension;
    }

    /**
     * Only env and isFromOp have setters; country, isExp, statistics, useHeytapAccount and
     * extension must be assigned as public fields before build().
     */
    public static class AccountConfigBuilder {
        public String country;
        public boolean isExp;
        public int env;
        public IStatistics statistics;

        public boolean isFromOp;

        public boolean useHeytapAccount;

        public AccountExtension extension;

        /**
         * 设置 运行环境
         *
         * @param env 运行环境
         * @return builder
         */
        public AccountConfigBuilder setEnv(int env) {
            this.env = env;
            return this;
        }

        /**
         * 设置 isFromOp
         *
         * @param isFromOp
         * @return builder
         */
        public AccountConfigBuilder setFromOp(boolean isFromOp) {
            this.isFromOp = isFromOp;
            return this;
        }

        /**
         * May be called more than once; each call returns a separate config taken from the
         * builder's current values.
         */
        public AccountConfig build() {
            return new AccountConfig(this);
        }
    }
}
