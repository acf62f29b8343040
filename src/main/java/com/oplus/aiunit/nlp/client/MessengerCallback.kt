/*
 * Accepts messages through an IAIMessenger binder, looking up the package::json_result parameter
 * of each one and returning kErrorNone in every case.
 */
package com.oplus.aiunit.nlp.client

import com.oplus.aiunit.core.MessagePackage
import com.oplus.aiunit.core.callback.IAIMessenger
import com.oplus.aiunit.core.protocol.common.ErrorCode

internal class MessengerCallback(private val callSummaryClient: CallSummaryClient) : IAIMessenger.Stub() {
    override fun send(messagePackage: MessagePackage?): Int {
        // Null messages or messages without that parameter return early with the same code.
        val resultJson = messagePackage?.getParam("package::json_result") ?: return ErrorCode.kErrorNone.value()
        callSummaryClient.summaryHandle

        return ErrorCode.kErrorNone.value()
    }

}
