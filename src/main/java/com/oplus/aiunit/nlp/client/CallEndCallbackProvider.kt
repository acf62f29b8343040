/*
 * Supplies the lazy initializer that creates a StopCallCallback bound to the given
 * CallSummaryClient instance.
 */
package com.oplus.aiunit.nlp.client

internal class CallEndCallbackProvider(private val callSummaryClient: CallSummaryClient) : () -> CallSummaryClient.StopCallCallback {
    override fun invoke(): CallSummaryClient.StopCallCallback {
        return callSummaryClient.StopCallCallback()
    }
}
