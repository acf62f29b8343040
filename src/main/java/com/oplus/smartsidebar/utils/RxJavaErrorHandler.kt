/*
 * Global RxJava error sink: accept forwards each throwable to onRxJavaError, which logs only its
 * message at debug level and does not rethrow.
 */
package com.oplus.smartsidebar.utils

import com.coloros.calvovo.utils.DebugLog
import io.reactivex.rxjava3.functions.Consumer

object RxJavaErrorHandler: Consumer<Throwable> {
    fun onRxJavaError(e: Throwable) {
        DebugLog.d("RxJavaUtils", "RxJavaPlugins get error: ${e.message}")
    }

    override fun accept(throwable: Throwable) {
        onRxJavaError(throwable)
    }
}
