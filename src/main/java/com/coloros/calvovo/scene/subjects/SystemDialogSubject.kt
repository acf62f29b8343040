/*
 * Turns system dialog broadcasts into home-key notifications for DisplayDataManager. A listener on
 * the shared SystemDialogReceiver passes each intent to onMinimize, which maps the action to a
 * reason. handleCloseSystemDialog then decides which reasons lead to an update, and each update is
 * gated by a duplicate-click check. notifyChange is empty, so this subject never schedules a
 * visibility update.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.coloros.common.receiver.IReceiverListener
import com.coloros.calvovo.receivers.SystemDialogReceiver
import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.permanent.models.DisplayDataManager

class SystemDialogSubject(context: Context) : CalvoVoSubject(context) {

    companion object {
        private const val TAG = "SystemDialogSubject"
        /**
         * The window in milliseconds passed to CommonUtils.isDuplicateClick.
         */
        private const val DUPLICATE_CLICK_DURETION = 200L
    }

    override fun notifyChange() {
    }

    private val mSystemDialogListener = IReceiverListener { _, intent ->
        onMinimize(intent)
    }

    override fun onSubscribe() {
        SystemDialogReceiver.getInstance().addListener(mSystemDialogListener)
    }

    override fun onUnsubscribe() {
        SystemDialogReceiver.getInstance().removeListener(mSystemDialogListener)
    }

    private fun handleCloseSystemDialog(reason: String?) {
        DebugLog.d(TAG, "handleCloseSystemDialog", "reason = $reason")
        if (TextUtils.isEmpty(reason)) {
            return
        }
        // Any reason not listed here, such as an unknown string, falls into else and does nothing.
        when (reason) {
            "click_status_bar", "call",
            "assist", "voiceinteraction" -> {
                toUpdatePanelAndDialogVisibility()
            }
            "homekey" -> {
                toUpdatePanelAndDialogVisibility(100L)
            }
            "recentapps" -> {
                toUpdatePanelAndDialogVisibility()
            }
            else -> {
            }
        }
    }

    private fun onMinimize(intent: Intent) {
        val action = intent.action
        DebugLog.d(TAG, "onReceive", "action = $action")
        // An intent with a null or empty action is dropped before any reason is looked up.
        if (TextUtils.isEmpty(action)) {
            return
        }
        // CLOSE_SYSTEM_DIALOGS carries its reason in the "reason" extra. The click-top action has
        // no reason, so it is handled as a status bar click.
        if ("android.intent.action.CLOSE_SYSTEM_DIALOGS" == action) {
            handleCloseSystemDialog(intent.getStringExtra("reason"))
        } else if ("com.calvofen.clicktop" == action) {
            handleCloseSystemDialog("click_status_bar")
        }
    }

    private fun toUpdatePanelAndDialogVisibility(delayTime: Long = 0L) {
        // notifyHomeKeyClick is called only when isDuplicateClick, checked with the 200 ms window,
        // returns false.
        if (!CommonUtils.isDuplicateClick(DUPLICATE_CLICK_DURETION)) {
            DisplayDataManager.notifyHomeKeyClick()
        }
    }
}
