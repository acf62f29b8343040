/*
 * Shows an agree or disagree dialog with a privacy link and reports the outcome as an integer
 * code. The code is 1 for agree, 2 when the privacy link is tapped, and 3 for disagree or for
 * releasing the back key. The dialog is built lazily, reused while it exists, and cleared together
 * with the callback when it is dismissed, so the next show builds a fresh one. show stores the
 * callback, builds the dialog if needed, shows it, and makes the message's link clickable.
 */
package com.oplus.smartsidebar.settings.widgets

import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.view.KeyEvent
import android.widget.TextView
import android.text.method.LinkMovementMethod
import androidx.appcompat.app.AlertDialog
import com.coloros.common.App
import com.oplus.smartsidebar.panelview.calvovo.notice.NoticeUtils
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.AlertDialogBuilder
import app.res.StringIds

class RecommendNotice {
    private var dialog: AlertDialog? = null
    private var callback: ((Int) -> Unit)? = null
    private var dialogBuilder: AlertDialogBuilder? = null

    private fun onAgreeClicked(listener: DialogInterface?, which: Int) {
        this.callback?.invoke(1)
        this.dialog?.dismiss()
    }

    private fun onDisagreeClicked(listener: DialogInterface?, which: Int) {
        this.callback?.invoke(3)
        this.dialog?.dismiss()
    }

    // KEYCODE_BACK released
    private fun onBackKey(listener: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // Only the back key release is consumed, which stops the dialog's default back handling
        // from also running, while the key-down event returns false.
        if (keyCode == 4 && event.action == 1) {
            this.callback?.invoke(3)
            this.dialog?.dismiss()
            return true
        }
        return false
    }

    private fun onDialogDismissed(dialog: DialogInterface?) {
        // Clearing dialog makes the next show rebuild it, and clearing callback means a late link
        // tap reports nothing.
        this.callback = null
        this.dialog = null
    }

    fun createDialog() {
        // An existing dialog is reused, so the message and buttons are built only once for each
        // dialog.
        if (this.dialog == null) {
            this.dialogBuilder = AlertDialogBuilder(App.getInstance().dialogContext)
            configureDialog()
            this.dialog = this.dialogBuilder?.create()
        }
    }

    fun buildMessage(): SpannableStringBuilder {
        val sb = SpannableStringBuilder()
        sb.append(ResourceUtil.getStringRes(StringIds.recommend_setting_dialog_summary))
        sb.append("\r\n")
        // The link lambda reads callback when it is tapped, so it uses whatever callback is
        // current then.
        sb.append(NoticeUtils.createPrivacySuperLinkString { callback?.invoke(2) }
        )
        return sb
    }

    fun dismissDialog() {
        if (this.dialog?.isShowing == true) {
            this.dialog?.dismiss()
        }
    }

    fun configureDialog() {
        this.dialogBuilder?.let { builder ->
            builder.setTitle(ResourceUtil.getStringRes(StringIds.recommend_setting_dialog_title))
            builder.setMessage(buildMessage())
            builder.setPositiveButton(StringIds.coloros_network_agree) { dialog, which -> onAgreeClicked(dialog, which) }
            builder.setNegativeButton(StringIds.disagree_text) { dialog, which -> onDisagreeClicked(dialog, which) }
            builder.setWindowType(2314)
            builder.setOnKeyListener { dialog, keyCode, event -> onBackKey(dialog, keyCode, event) }
            builder.setOnDismissListener { dialog -> onDialogDismissed(dialog) }
            BlurUtil.applyDialogBlur(builder)
        }
    }

    fun show(callback: ((Int) -> Unit)?) {
        // The callback is replaced even when the dialog is already showing.
        this.callback = callback
        createDialog()
        if (this.dialog != null && this.dialog?.isShowing != true) {
            // The message view is looked up after show, once the dialog's content exists, and
            // given LinkMovementMethod so the privacy span responds to taps.
            this.dialog?.show()
            (this.dialog?.findViewById(android.R.id.message) as TextView?)?.movementMethod = LinkMovementMethod.getInstance()
        }
    }
}
