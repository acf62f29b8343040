/*
 * Holds one lazily created VideoAssistantControl, reached through instance, whose
 * handlerSplitStatus only writes a debug log line.
 */
package com.oplus.control

import android.util.Log

class VideoAssistantControl private constructor() {

    companion object {
        val mInstance: VideoAssistantControl by lazy {
            VideoAssistantControl()
        }

        val instance: VideoAssistantControl
            get() = mInstance
    }

    fun handlerSplitStatus() {
        Log.d("", "handlerSplitStatus")
    }
}
