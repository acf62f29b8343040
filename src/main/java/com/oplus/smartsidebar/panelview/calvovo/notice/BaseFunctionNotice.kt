/*
 * Shows a dialog asking the user to accept the basic-function notice, with a message ending in a
 * clickable privacy-policy link. show builds the dialog on demand, shows it, then enables link
 * taps on its message view. The dismiss listener clears the dialog so the next show builds a fresh
 * one. Accepting records both declarations as 1 and the recommended status as 0, then reports
 * ONCLICK_AGREE_EVENT; the back key, the negative button and cancelling report through the exit
 * callback instead. Both callbacks are optional.
 */
package com.oplus.smartsidebar.panelview.calvovo.notice

import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.coloros.common.App
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.AlertDialogBuilder
import app.res.StringIds
import android.text.method.LinkMovementMethod

internal class BaseFunctionNotice(
    private val onBottomButtonCallBack: ((Int) -> Unit)? = null,
    private val onExitButtonCallBack: (() -> Unit)? = null
) {
    /**
     * Replaced each time a new dialog is built; it is only needed while building.
     */
    private var dialogBuilder: AlertDialogBuilder? = null

    private var dialog: AlertDialog? = null

    /**
     * Does nothing while a dialog exists; initDialog must run before create so the builder's
     * settings reach the dialog.
     */
    private fun createDialog() {
        if (null == dialog) {
            dialogBuilder = AlertDialogBuilder(App.getInstance().getDialogContext())
            initDialog()
            dialog = dialogBuilder?.create()
        }
    }

    private fun createMessage(): SpannableStringBuilder {
        val message = SpannableStringBuilder()
        // The feature flag selects which of two permission strings opens the message; the
        // instruction tail and the privacy link follow on their own lines.
        val text =
            if (CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK) ResourceUtil.getStringRes(
                StringIds.sidebar_basic_notice_domestic_permisson
            ) else ResourceUtil.getStringRes(StringIds.sidebar_basic_notice_domestic_permisson_with_file)
        message.append(text)
        message.append(NoticeUtils.NEW_LINE)
        val txt1 =
            ResourceUtil.getStringRes(StringIds.sidebar_user_instruction_tail)
        message.append(txt1)
        message.append(NoticeUtils.NEW_LINE)
        // This lambda ignores the code it receives and always reports
        // ONCLICK_PRIVACY_EVENT_BASE_DIALOG, so the bottom-button callback sees that code on a
        // privacy tap.
        val txt2 = NoticeUtils.createPrivacySuperLinkString { onBottomButtonCallBack?.invoke(UserKnowNotice.ONCLICK_PRIVACY_EVENT_BASE_DIALOG) }
        message.append(txt2)
        return message
    }


    private fun initDialog() {
        dialogBuilder?.run {
            setTitle(ResourceUtil.getStringRes(StringIds.use_base_function))
            setMessage(createMessage())
            setPositiveButton(StringIds.guides_button_text) { _, _ ->
                // Confirm the basic function declarations and turn recommendations off
                CalvoVoSettingsValueProxy.setSidebarDeclaration(
                    App.sContext,
                    1
                )
                CalvoVoSettingsValueProxy.setFileDeclaration(
                    App.sContext,
                    1
                )
                CalvoVoSettingsValueProxy.setRecommendedStatus(
                    App.sContext,
                    0
                )
                dialog?.dismiss()
                onBottomButtonCallBack?.invoke(UserKnowNotice.ONCLICK_AGREE_EVENT)
                StatisticsHelper.onNoticeSignature(false)
            }
            setNegativeButton(StringIds.coloros_ep_edit_button_back) { _, _ ->
                onExitButtonCallBack?.invoke()
                dialog?.dismiss()
            }
            // Cancelling already closes the dialog, so only the exit callback is needed here.
            setOnCancelListener {
                onExitButtonCallBack?.invoke()
            }
            setWindowType(2314)
            // Back is handled only on ACTION_UP, so exit is reported once per press; other keys
            // and the down event return false and are left to default handling.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        onExitButtonCallBack?.invoke()
                        dialog?.dismiss()
                        return@setOnKeyListener true
                    }
                }
                return@setOnKeyListener false
            }
            // Clearing the field makes the next show build a new dialog instead of reusing the
            // dismissed one.
            setOnDismissListener { dialog = null }
            BlurUtil.applyDialogBlur(this)
        }
    }

    fun dismiss() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    /**
     * False when no dialog has been built.
     */
    fun isShowing(): Boolean = dialog?.isShowing == true

    fun show() {
        createDialog()
        // The showing check keeps a second show from acting on a dialog that is already visible.
        if (null != dialog && dialog?.isShowing == false) {
            dialog?.show()
            // The message view is looked up after show, and LinkMovementMethod is what makes the
            // privacy span respond to taps.
            val msg: TextView? = dialog?.findViewById(android.R.id.message)
            msg?.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
