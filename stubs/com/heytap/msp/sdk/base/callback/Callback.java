// Stand-in for the vendor service SDK's answer callback.
package com.heytap.msp.sdk.base.callback;

public interface Callback<T> {
    void callback(T result);
}
