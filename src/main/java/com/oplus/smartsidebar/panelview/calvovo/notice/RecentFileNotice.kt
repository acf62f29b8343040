/*
 * Shows a declaration dialog for recent files. Its agree and reject buttons store the file
 * declaration as 1 or 2 and report true or false through confirmCallBack. showNotice builds the
 * dialog lazily through createDialog, which does nothing while a dialog already exists, and then
 * shows it. When needEmptyView is set, a zero-size view is added through WindowUtil before the
 * dialog is built and removed again when it is dismissed. The dismiss listener clears the
 * reference, so the next showNotice builds a fresh dialog.
 */
package com.oplus.smartsidebar.panelview.calvovo.notice

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.res.StringIds
import com.coloros.common.App
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.WindowUtil
import android.text.method.LinkMovementMethod
import com.oplus.smartsidebar.utils.AlertDialogBuilder

/**
 * 最近文件声明弹窗
 */
class RecentFileNotice(
    private val needEmptyView: Boolean,
    private val confirmCallBack: ((Boolean) -> Unit)?,
    private val onDismissCallBack: (() -> Unit)?
) {
    /**
     * This is non-null from creation until dismissal or dismissNotice.
     */
    private var recentFileDialog: AlertDialog? = null

    @SuppressLint("WrongConstant")
    private fun createDialog() {
        // This local is captured by the dismiss listener, so each dialog removes the same view it
        // added.
        var emptyView: View? = null
        if (null == recentFileDialog) {
            if (needEmptyView) {
                emptyView = View(App.sContext)
                // The view has zero width and height and uses the same window type value as the
                // dialog.
                val params = WindowManager.LayoutParams().apply {
                    width = 0
                    height = 0
                    type = 2314
                }
                WindowUtil.addView(emptyView, 0, 0, params, false)
            }
            val alertDialogBuilder = AlertDialogBuilder(App.getInstance().getDialogContext())
            alertDialogBuilder.setTitle(ResourceUtil.getStringRes(StringIds.coloros_user_need_know))
            alertDialogBuilder.setMessage(createMessage())
            alertDialogBuilder
                .setPositiveButton(StringIds.coloros_network_agree) { _: DialogInterface?, _: Int ->
                    CalvoVoSettingsValueProxy.setFileDeclaration(App.sContext, 1)
                    recentFileDialog?.dismiss()
                    confirmCallBack?.invoke(true)
                }
            alertDialogBuilder
                .setNegativeButton(StringIds.file_bag_notice_reject) { _, _ ->
                    CalvoVoSettingsValueProxy.setFileDeclaration(App.sContext, 2)
                    recentFileDialog?.dismiss()
                    confirmCallBack?.invoke(false)
                }
            alertDialogBuilder
                .setWindowType(2314)
            alertDialogBuilder
                .setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                        recentFileDialog?.dismiss()
                        confirmCallBack?.invoke(false)
                        return@setOnKeyListener true
                    }
                    false
                }
            alertDialogBuilder
                .setOnDismissListener {
                    // The view is removed only when one was added, and the local is cleared so a
                    // second dismissal cannot remove it twice.
                    if (needEmptyView) {
                        val eView = emptyView
                        if (eView != null) {
                            WindowUtil.removeView(eView)
                        }
                        emptyView = null
                    }
                    recentFileDialog = null
                    onDismissCallBack?.invoke()
                }
            BlurUtil.applyDialogBlur(alertDialogBuilder)
            recentFileDialog = alertDialogBuilder.create()
        }
    }

    /**
     * The message has three parts separated by CRLF. The privacy link part is built with a null
     * argument, whereas StillFunctionNotice passes a lambda that reports a privacy-click event.
     */
    private fun createMessage(): SpannableStringBuilder {
        val ssb = SpannableStringBuilder()
        ssb.append(ResourceUtil.getStringRes(StringIds.recent_file_notice_desc_file_bag))
        ssb.append("\r\n")
        ssb.append(ResourceUtil.getStringRes(StringIds.recent_file_notice_desc_permission))
        ssb.append("\r\n")
        ssb.append(NoticeUtils.createPrivacySuperLinkString(null))
        return ssb
    }

    fun dismissNotice() {
        if (recentFileDialog != null && recentFileDialog!!.isShowing) {
            recentFileDialog!!.dismiss()
        }
        // The reference is cleared even when the dialog was not showing, so the next showNotice
        // rebuilds it.
        recentFileDialog = null
    }

    fun isShowing(): Boolean =recentFileDialog != null && recentFileDialog!!.isShowing

    fun showNotice() {
        createDialog()
        if (recentFileDialog != null && !recentFileDialog!!.isShowing) {
            recentFileDialog!!.show()
            // The movement method is set after show() because the message view is only installed
            // once the dialog is shown. Without it, links in the spannable message would not react
            // to taps.
            val messageView = recentFileDialog!!.findViewById<TextView>(android.R.id.message)
            messageView?.movementMethod = LinkMovementMethod.getInstance()
        }
    }

}
