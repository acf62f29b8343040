/*
 * Sets the scheduler purge period to 60 seconds under both the rx2 and rx3 property names, then
 * installs RxJavaErrorHandler as the global RxJava error handler. If setting the properties fails,
 * the failure is logged and the handler is still installed.
 */
package com.oplus.smartsidebar.utils

import com.coloros.calvovo.utils.DebugLog
import io.reactivex.rxjava3.plugins.RxJavaPlugins

object RxJavaUtils {
    fun configureRxJava() {
        try {
            //抛弃期限
            System.setProperty("rx2.purge-period-seconds", "60");
            System.setProperty("rx3.purge-period-seconds", "60");
        } catch (throwable: Throwable) {
            DebugLog.e("RxJavaUtils", "set property purge-period-seconds error", throwable)
        }
        RxJavaPlugins.setErrorHandler(RxJavaErrorHandler)
    }
}
