/*
 * Supplies the lazy initializer that creates the inner StopSummaryCallback, which reads
 * summaryStopFlag of the given client.
 */
package com.oplus.aiunit.nlp.client

internal class StopSummaryCallbackProvider(private val callSummaryClient: CallSummaryClient) : () -> CallSummaryClient.StopSummaryCallback {
    override fun invoke(): CallSummaryClient.StopSummaryCallback {
        return callSummaryClient.StopSummaryCallback()
    }
}
