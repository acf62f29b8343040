/*
 * Shows a "still use base function" dialog. The positive button records the sidebar and file
 * declarations as 1 and the recommended status as 0, then reports ONCLICK_AGREE_EVENT; the
 * negative button reports ONCLICK_DISAGREE_EVENT. show builds the dialog lazily: createDialog
 * makes a builder, initDialog configures it, and the dialog is created from it. Cancelling and
 * releasing Back both invoke onExitButtonCallBack. The dismiss listener clears dialog, so the next
 * show rebuilds it.
 */
package com.oplus.smartsidebar.panelview.calvovo.notice

import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.res.StringIds
import com.coloros.common.App
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import android.text.method.LinkMovementMethod
import com.oplus.smartsidebar.utils.AlertDialogBuilder

class StillFunctionNotice(private val onDialogEventCallBack: ((Int) -> Unit)? = null,
                          private val onExitButtonCallBack: (() -> Unit)? = null
) {

    private var dialog: AlertDialog? = null
    /**
     * The builder is kept as a field because initDialog configures it through this reference and
     * not through a parameter.
     */
    private var dialogBuilder: AlertDialogBuilder? = null

    private fun createDialog() {
        if (dialog == null) {
            dialogBuilder = AlertDialogBuilder(App.getInstance().dialogContext)
            initDialog()
            dialog = dialogBuilder?.create()
        }
    }

    private fun createMessage(): SpannableStringBuilder {
        val ssb = SpannableStringBuilder()
        // One of two permission strings is chosen according to IS_SHIELD_TRANSFER_DOCK.
        ssb.append(if (CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK) {
            ResourceUtil.getStringRes(StringIds.sidebar_still_notice_domestic_permisson)
        } else {
            ResourceUtil.getStringRes(StringIds.sidebar_still_notice_domestic_permisson_with_file)
        })
        ssb.append("\r\n")
        ssb.append(ResourceUtil.getStringRes(StringIds.sidebar_user_instruction_tail))
        ssb.append("\r\n")
        // Tapping the privacy link reports ONCLICK_PRIVACY_EVENT_STILL_BASE through the same event
        // callback as the buttons.
        ssb.append(NoticeUtils.createPrivacySuperLinkString{
            onDialogEventCallBack?.invoke(UserKnowNotice.ONCLICK_PRIVACY_EVENT_STILL_BASE)
        })
        return ssb
    }

    private fun initDialog() {
        dialogBuilder?.apply {
            setTitle(ResourceUtil.getStringRes(StringIds.still_use_base_function))
            setMessage(createMessage())
            setPositiveButton(StringIds.guides_button_text) { _: DialogInterface?, _: Int ->
                CalvoVoSettingsValueProxy.setSidebarDeclaration(App.sContext, 1)
                CalvoVoSettingsValueProxy.setFileDeclaration(App.sContext, 1)
                CalvoVoSettingsValueProxy.setRecommendedStatus(App.sContext, 0)
                onDialogEventCallBack?.invoke(UserKnowNotice.ONCLICK_AGREE_EVENT)
                dialog?.dismiss()
                StatisticsHelper.onNoticeSignature(false)
            }
            setNegativeButton(StringIds.coloros_network_dismiss) { _: DialogInterface?, _: Int ->
                onDialogEventCallBack?.invoke(UserKnowNotice.ONCLICK_DISAGREE_EVENT)
                dialog?.dismiss()
            }
            // Back is consumed on release and dismisses rather than cancels, so one Back press
            // reaches onExitButtonCallBack only once, through the key listener.
            setOnCancelListener { onExitButtonCallBack?.invoke() }
            setWindowType(2314)
            setOnKeyListener { _: DialogInterface?, keyCode: Int, event: KeyEvent ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    onExitButtonCallBack?.invoke()
                    dialog?.dismiss()
                    return@setOnKeyListener true
                }
                false
            }
            // dismiss() does not clear the reference itself; only this listener does.
            setOnDismissListener { dialog = null }
            BlurUtil.applyDialogBlur(this)
        }
    }

    fun dismiss() {
        if (dialog != null && dialog!!.isShowing) {
            dialog?.dismiss()
        }
    }

    fun isShowing(): Boolean {
        return dialog != null && dialog!!.isShowing
    }

    fun show() {
        createDialog()
        if (dialog != null && !dialog!!.isShowing) {
            dialog?.show()
            val messageView = dialog?.findViewById<TextView>(android.R.id.message)
            messageView?.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
