/*
 * Supplies the lazy initializer that creates a ChatCallback holding the given CallSummaryClient.
 */
package com.oplus.aiunit.nlp.client

internal class CallbackProvider(private val callSummaryClient: CallSummaryClient) : () -> ChatCallback {
    override fun invoke(): ChatCallback {
        return ChatCallback(callSummaryClient)
    }
}
