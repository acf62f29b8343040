/*
 * Holds two atomic stop flags and reports them through IProcessCallback stubs, each of which
 * answers 1 when its flag is set and 0 otherwise. Each callback and the messenger are created
 * lazily by a provider object that holds this client, so the inner classes read the flags of this
 * same instance.
 */
package com.oplus.aiunit.nlp.client

import com.oplus.aiunit.core.BaseClient
import com.oplus.aiunit.core.ParamPackage
import com.oplus.aiunit.core.callback.IProcessCallback
import java.util.concurrent.atomic.AtomicBoolean
import output.ClientOutput

class CallSummaryClient : BaseClient<Any, ClientOutput>() {

    /**
     * Read afresh on every StopCallCallback.onCallback, which may run on another thread than the
     * one setting it.
     */
    private val callEndFlag = AtomicBoolean(false)

    private val summaryStopFlag = AtomicBoolean(false)

    /**
     * Read by ChatCallback and MessengerCallback when a result arrives, and may be null.
     */
    internal var summaryHandle: SummaryHandle? = null

    /**
     * lazy takes a () -> T, so the provider's invoke runs once, on first access.
     */
    private val callEndCallback by lazy(CallEndCallbackProvider(this))

    private val callback by lazy(CallbackProvider(this))

    private val messenger by lazy(MessengerProvider(this))

    private val stopSummaryCallback by lazy(StopSummaryCallbackProvider(this))

    inner class StopCallCallback : IProcessCallback.Stub() {

        override fun name(): String {
            return "stop_call_callback"
        }

        override fun onCallback(paramPackage: ParamPackage): Int {
            return if (callEndFlag.get()) 1 else 0
        }
    }

    inner class StopSummaryCallback : IProcessCallback.Stub() {
        override fun name(): String {
            return "stop_summary_callback"
        }

        override fun onCallback(paramPackage: ParamPackage): Int {
            return if (summaryStopFlag.get()) 1 else 0
        }
    }

    interface SummaryHandle {}

    companion object
}
