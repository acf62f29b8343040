/*
 * Supplies the lazy initializer that creates a MessengerCallback bound to the given
 * CallSummaryClient.
 */
package com.oplus.aiunit.nlp.client

internal class MessengerProvider(private val callSummaryClient: CallSummaryClient) : () -> MessengerCallback {
    override fun invoke(): MessengerCallback {
        return MessengerCallback(callSummaryClient)
    }
}
