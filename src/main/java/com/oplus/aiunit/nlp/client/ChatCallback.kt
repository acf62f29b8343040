/*
 * Receives results through an IProcessCallback binder named ai_chat_callback, looking up the
 * chat_result parameter and returning kErrorNone on every path.
 */
package com.oplus.aiunit.nlp.client

import com.oplus.aiunit.core.ParamPackage
import com.oplus.aiunit.core.callback.IProcessCallback
import com.oplus.aiunit.core.protocol.common.ErrorCode

internal class ChatCallback(private val callSummaryClient: CallSummaryClient) : IProcessCallback.Stub() {

    /**
     * 回调名称
     *
     * @return 回调名称
     */
    override fun name(): String {
        return "ai_chat_callback"
    }

    override fun onCallback(paramPackage: ParamPackage?): Int {
        // A null package or a missing chat_result returns early with the same success code.
        val resultJson = paramPackage?.getParam("chat_result") ?: return ErrorCode.kErrorNone.value()
        callSummaryClient.summaryHandle

        return ErrorCode.kErrorNone.value()
    }
}
