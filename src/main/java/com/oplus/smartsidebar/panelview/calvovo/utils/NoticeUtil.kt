/*
 * Shows two bottom-sheet statement dialogs for the sidebar, a user notice and a file-usage notice,
 * and records the user's choices through CalvoVoSettingsValueProxy. Each show method keeps at most
 * one instance in its field. It builds the dialog with setDialogCommonAttributes, installs key and
 * dismiss listeners, and sets a StatementDialogBuilder as the content. The dismiss listeners clear
 * the fields so that a later show can run. Both statements mark the privacy-policy name with a
 * debounced clickable span, which reports ONCLICK_PRIVACY_EVENT and opens the policy page.
 */
package com.oplus.smartsidebar.panelview.calvovo.utils

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.smartsidebar.R
import com.garberex.appcompat.panel.a_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.garberex.appcompat.clickablespan.COUIClickableSpan
import statement.StatementDialogBuilder
import kotlin.math.abs

object NoticeUtil {
    private const val TAG = "NoticeUtil"
    /**
     * Non-null while the file notice exists. showFileNotice returns early while it is set, and
     * that dialog's dismiss listener resets it to null.
     */
    private var mFileDialog: a_2? = null
    private var mUserKnowDialog: a_2? = null
    /**
     * Shared by the user-notice buttons and the privacy span. It is set by showUserKnowDialog and
     * cleared by that dialog's dismiss listener, so events raised after dismissal reach no one.
     */
    private var mOnDialogEventCallBack: ((Int) -> Unit)? = null

    //Opens the page that displays the privacy policy
    private const val ACTION_STATEMENT_PAGE = "com.coloros.bootreg.activity.statementpage"
    private const val STATEMENT_PRIVACY_POLICY = 2
    private const val STATEMENT_INTENT_FLAG = "statement_intent_flag"

    /**
     * Event codes passed to the callbacks. Agree comes from the user-notice confirm button and
     * privacy from a tap on the policy link. Disagree comes from the reject button, the back key,
     * or a sidebar status already 0 when showUserKnowDialog starts.
     */
    const val ONCLICK_AGREE_EVENT = 1
    const val ONCLICK_PRIVACY_EVENT = 2
    const val ONCLICK_DISAGREE_EVENT = 3
    /**
     * Builds the file-usage statement. The body joins three strings with CRLF and fills any format
     * specifiers with the privacy-policy name. Agree writes file declaration 1, dismisses the
     * dialog, then runs confirmCallBack. Reject writes 2 and dismisses without calling it.
     */
    @JvmStatic
    private fun getFileStatement(confirmCallBack : (() -> Unit)?) : StatementDialogBuilder{
        val summaryRecentFileStatement = StatementDialogBuilder(App.sContext)
        //Declaration of file usage
        summaryRecentFileStatement.setTitleText(App.sContext.getText(R.string.coloros_user_need_know))
        summaryRecentFileStatement.setButtonText(App.sContext.getString(R.string.coloros_network_agree))
        summaryRecentFileStatement.setExitButtonText(
            App.sContext.getString(
                R.string.file_bag_notice_reject
            )
        )
        val strContent = App.sContext.resources.getString(R.string.recent_file_notice_desc_file_bag) + "\r\n" +
            App.sContext.resources.getString(R.string.recent_file_notice_desc_permission) + "\r\n" +
            App.sContext.resources.getString(R.string.recent_file_notice_desc_detail)
        val strPrivacy = App.sContext.resources.getString(R.string.coloros_ep_privacy_policy)
        val content: String = java.lang.String.format(strContent, strPrivacy)
        summaryRecentFileStatement.getAppStatement().setTextDirection(View.TEXT_DIRECTION_ANY_RTL)
        summaryRecentFileStatement.setAppStatement(getStatementSequence(content, strPrivacy))
        // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod, so without
        // this the policy link would not respond.
        summaryRecentFileStatement.getAppStatement().movementMethod = LinkMovementMethod.getInstance()

        summaryRecentFileStatement.setButtonListener(object : StatementDialogBuilder.ButtonClickListener {
            override fun onBottomButtonClick() {
                DebugLog.d(TAG, "onBottomButtonClick")
                CalvoVoSettingsValueProxy.setFileDeclaration(
                    App.sContext,
                    1
                )
                // Dismissing fires the listener installed in showFileNotice, which unregisters the
                // close receiver and sets mFileDialog to null.
                mFileDialog?.dismiss()
                confirmCallBack?.invoke()
            }

            override fun onExitButtonClick() {
                DebugLog.d(TAG, "onExitButtonClick")
                CalvoVoSettingsValueProxy.setFileDeclaration(
                    App.sContext,
                    2
                )
                mFileDialog?.dismiss()
            }
        })
        return summaryRecentFileStatement
    }
    /**
     * The extra time field holds the time of the last accepted click on the privacy link, which
     * the span's listener uses for debouncing.
     */
    class MyColorClickableSpan(mContext: Context) : COUIClickableSpan(mContext) {
        var time: Long = 0
    }
    /**
     * Puts a single span over the first occurrence of key in description, from its index to index
     * plus length. For example, a key found at index 40 with length 14 gives a span from 40 to 54.
     * The span's listener is shared logic for both statements.
     */
    @JvmStatic
    private fun getStatementSequence(description: String, key: String): SpannableStringBuilder {
        val strPrivacy = key
        val start: Int = description.indexOf(strPrivacy)
        val end: Int = start + strPrivacy.length
        val mMyColorClickableSpan = MyColorClickableSpan(App.sContext)
        mMyColorClickableSpan.setStatusBarClickListener {
            val preTime = System.currentTimeMillis()
            // Clicks closer than CLICK_INTERVAL to the last accepted one are dropped. The stored
            // time starts at 0, so the first click passes. With an accepted click at 1000 ms, a
            // click at 1300 (gap 300) is ignored and one at 1600 (gap 600) passes. Ignored clicks
            // do not move the stored time.
            if (abs(preTime - mMyColorClickableSpan.time) < CLICK_INTERVAL) {
                return@setStatusBarClickListener
            }
            // The event is reported before the page is opened, so the caller is told even when the
            // launch below throws and is only logged.
            mOnDialogEventCallBack?.invoke(NoticeUtil.ONCLICK_PRIVACY_EVENT)
            mMyColorClickableSpan.time = preTime
            try {
                startPrivacyPolicyActivity()
            } catch (e: java.lang.Exception) {
                DebugLog.e(TAG, "getStatementSequence : exception = $e")
            }
        }
        val sequence = SpannableStringBuilder(description)
        sequence.setSpan(mMyColorClickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return sequence
    }
    /**
     * Builds the user-notice statement. Agree writes sidebar and file declaration 1, reports
     * ONCLICK_AGREE_EVENT and dismisses. Reject writes both as 2, reports ONCLICK_DISAGREE_EVENT
     * and dismisses.
     */
    @JvmStatic
    private fun getUserKnowStatement() : StatementDialogBuilder{
        //user needs to know declaration
        val userNeedKnow = StatementDialogBuilder(App.sContext)
        userNeedKnow.setTitleText(App.sContext.getText(R.string.coloros_user_need_know))
        userNeedKnow.setButtonText(App.sContext.getString(R.string.coloros_network_agree))
        val strPrivacyPolicy = App.sContext.resources.getString(R.string.coloros_ep_privacy_title)
        val builderContent = StringBuilder()
        // The feature flag chooses a two-part or a three-part body. Both end with the shared
        // detail string, which has no trailing line break.
        if (CalvoVoFeatureOption.IS_SHIELD_FILE_BAG) {
            builderContent.append(
                App.sContext.resources.getString(R.string.sidebar_user_instruction_permission_desc_shield_all) + "\r\n"
            )
            builderContent.append(
                App.sContext.resources.getString(
                    R.string.sidebar_user_instruction_permission_extent
                ) + "\r\n"
            )
        } else {
            builderContent.append(
                App.sContext.resources.getString(R.string.sidebar_user_instruction_head_whole) + "\r\n"
            )
            builderContent.append(
                App.sContext.resources.getString(
                    R.string.sidebar_user_instruction_middle_recent
                ) + "\r\n"
            )
            builderContent.append(
                App.sContext.resources.getString(
                    R.string.sidebar_user_instruction_tail
                ) + "\r\n"
            )
        }
        builderContent.append(App.sContext.resources.getString(R.string.recent_file_notice_desc_detail))
        val content: String = java.lang.String.format(
            builderContent.toString(),
            strPrivacyPolicy
        )
        userNeedKnow.getAppStatement().setTextDirection(View.TEXT_DIRECTION_ANY_RTL)
        userNeedKnow.setAppStatement(getStatementSequence(content, strPrivacyPolicy))
        userNeedKnow.getAppStatement().movementMethod = LinkMovementMethod.getInstance()
        userNeedKnow.setButtonListener(object : StatementDialogBuilder.ButtonClickListener {
            override fun onBottomButtonClick() {
                DebugLog.d(TAG, "onBottomButtonClick")
                CalvoVoSettingsValueProxy.setSidebarDeclaration(
                    App.sContext,
                    1
                )
                CalvoVoSettingsValueProxy.setFileDeclaration(
                    App.sContext,
                    1
                )
                // The networking declaration becomes 2 unless it is already 1, so an earlier
                // agreement there is kept.
                if (CalvoVoSettingsValueProxy.getNetWorkingDeclarationStatus(App.sContext)
                    != 1
                ) {
                    CalvoVoSettingsValueProxy.setNetworkingDeclaration(
                        App.sContext,
                        2
                    )
                }
                // The callback must run before dismiss, because the dismiss listener sets
                // mOnDialogEventCallBack to null.
                mOnDialogEventCallBack?.invoke(ONCLICK_AGREE_EVENT)
                mUserKnowDialog?.dismiss()
            }

            override fun onExitButtonClick() {
                DebugLog.d(TAG, "onExitButtonClick")
                CalvoVoSettingsValueProxy.setSidebarDeclaration(
                    App.sContext,
                    2
                )
                CalvoVoSettingsValueProxy.setFileDeclaration(
                    App.sContext,
                    2
                )
                mOnDialogEventCallBack?.invoke(ONCLICK_DISAGREE_EVENT)
                mUserKnowDialog?.dismiss()
            }
        })
        return userNeedKnow
    }

    /**
     * Calls m0(false) on whichever of the two dialogs currently exists; null fields are skipped.
     * startPrivacyPolicyActivity calls this after launching the policy page.
     */
    @JvmStatic
    fun removeAllNotice() {
        DebugLog.d(TAG, "removeAllNotice")
        mUserKnowDialog?.m0(false)
        mFileDialog?.m0(false)
    }

    /**
     * Applies the settings shared by both dialogs. Every step goes through safe calls, so a null
     * dialog makes this a no-op.
     */
    @JvmStatic
    private fun setDialogCommonAttributes(dialog: a_2?) {
        if (CommonFeatureOption.isFlipDevice() && !DeviceStateHelper.isAppUnfolded()) {
            // Only on a flip device that is folded: 70% of the screen width, truncated to an int,
            // is passed to r1. A width of 1080 px gives 756.
            dialog?.r1((WindowViewHelper.getScreenWidth() * 0.7).toInt())
        }
        // With touch-outside cancel and dragging both disabled, the sheet cannot be closed by
        // tapping outside it or by swiping it down.
        dialog?.setCanceledOnTouchOutside(false)
        val behavior: BottomSheetBehavior<FrameLayout>? = dialog?.behavior
        behavior?.isDraggable = false
        dialog?.z0()?.dragView?.visibility = View.GONE
        dialog?.window?.setType(2314)
        val contentView = dialog?.w0()
        // The top padding comes from a dimension resource. It is applied to the parent of the view
        // that w0() returns, and only when that parent is a ViewGroup.
        if (contentView?.parent is ViewGroup) {
            val childContent = contentView.parent as ViewGroup
            childContent.let {
                it.setPaddingRelative(it.paddingStart,
                    App.sContext.resources.getDimensionPixelOffset(R.dimen.color_margin_M11),
                    it.paddingEnd, it.paddingBottom)
            }
        }
    }
    /**
     * Installs the user notice's key and dismiss listeners. The view argument is the placeholder
     * that is removed from the window when the dialog is dismissed.
     */
    @JvmStatic
    @SuppressLint("WrongConstant")
    private fun setUserKnowDialogListener(
        onDialogEventCallBack: ((Int) -> Unit)?,
        view: View
    ) {
        var emptyView: View? = view
        mUserKnowDialog?.setOnKeyListener(DialogInterface.OnKeyListener { di, keycode, event ->
            DebugLog.d(TAG, "setOnKeyListener,keycode =$keycode , event = $event")
            // Back key down counts as disagree. The declarations are set to 2 only when the
            // sidebar status is not already 1. The listener returns true for every key, so all key
            // events are consumed here.
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (CalvoVoSettingsValueProxy.getSidebarDeclarationStatus(App.sContext)
                    != 1
                ) {
                    CalvoVoSettingsValueProxy.setSidebarDeclaration(
                        App.sContext,
                        2
                    )
                    CalvoVoSettingsValueProxy.setFileDeclaration(
                        App.sContext,
                        2
                    )
                }
                onDialogEventCallBack?.invoke(ONCLICK_DISAGREE_EVENT)
                di.dismiss()
            }
            true
        })

        mUserKnowDialog?.setOnDismissListener(DialogInterface.OnDismissListener { di ->
            DebugLog.d(TAG, "OnDismissListener")
            // A status still 0 at dismissal means neither button nor the back key set it, so it is
            // recorded as 2.
            if (CalvoVoSettingsValueProxy.getSidebarDeclarationStatus(App.sContext)
                == 0
            ) {
                CalvoVoSettingsValueProxy.setSidebarDeclaration(
                    App.sContext,
                    2
                )
            }
            emptyView?.let { WindowViewHelper.remove(it) }
            emptyView = null
            // Clearing both fields drops the callback and lets showUserKnowDialog build a new
            // dialog next time.
            mOnDialogEventCallBack = null
            mUserKnowDialog = null
        })
    }

    /**
     * A second call while the file notice exists is ignored. The file declaration is preset to 2,
     * so only the agree button turns it into 1. With useEmptyView, a zero-size view of the same
     * window type as the dialog is added and later removed on dismissal.
     */
    @JvmStatic
    @SuppressLint("WrongConstant")
    fun showFileNotice(useEmptyView : Boolean,confirmCallBack : (() -> Unit)?) {
        if (mFileDialog != null) {
            return
        }
        CalvoVoSettingsValueProxy.setFileDeclaration(
            App.sContext,
            2
        )
        mFileDialog = a_2(App.sContext, R.style.DefaultBottomSheetDialog)
        setDialogCommonAttributes(mFileDialog)
        var emptyView: View? = null
        if(useEmptyView){
            // zero-size placeholder view kept in the window while the dialog is shown
            emptyView = View(App.sContext)
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.width = 0
            layoutParams.height = 0
            layoutParams.type = 2314
            WindowViewHelper.addViewNotAffectFullScreen(
                emptyView,
                0,
                0,
                layoutParams,
                false
            )
        }
        // Only close-system-dialog broadcasts with reason homekey or recentapps act. They call
        // m0(false) on the dialog and record file declaration 2. The receiver is registered on the
        // application context and unregistered by the dismiss listener, and a failure of either
        // step is only logged.
        val dialogCloseReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                DebugLog.d(TAG, "onReceive intent=$intent")
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == intent.action) {
                    val reason = intent.getStringExtra("reason")
                    DebugLog.d(TAG, "onReceive reason=$reason")
                    if (TextUtils.equals(reason, "homekey")
                        || TextUtils.equals(reason, "recentapps")
                    ) {
                        mFileDialog?.m0(false)
                        CalvoVoSettingsValueProxy.setFileDeclaration(
                            App.sContext,
                            2
                        )
                    }
                }
            }
        }
        try {
            App.sContext.applicationContext.registerReceiver(
                dialogCloseReceiver,
                IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            )
        } catch (e: Exception) {
            DebugLog.e(TAG, "registerReceiver", e)
        }
        // The back key records 2 and dismisses. The listener returns true for every key, so other
        // keys are consumed as well.
        mFileDialog?.setOnKeyListener { di, keycode, event ->
            DebugLog.d(TAG, "setOnKeyListener,keycode =$keycode , event = $event")
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_BACK) {
                CalvoVoSettingsValueProxy.setFileDeclaration(
                    App.sContext,
                    2
                )
                di.dismiss()
            }
            true
        }

        // Cleanup for every way the dialog closes. It unregisters the receiver, removes the
        // placeholder view, and clears mFileDialog so a new notice can be shown.
        mFileDialog?.setOnDismissListener { di ->
            DebugLog.d(TAG, "OnDismissListener")
            try {
                App.sContext.applicationContext.unregisterReceiver(dialogCloseReceiver)
            } catch (e: java.lang.Exception) {
                DebugLog.e(TAG, "unregisterReceiver", e)
            }
            if(useEmptyView){
                emptyView?.let { WindowViewHelper.remove(it) }
                emptyView = null
            }
            mFileDialog = null
        }
        // The content is set after the common attributes, and the drag view is hidden again once
        // the content is in place.
        mFileDialog?.contentView = getFileStatement(confirmCallBack)
        mFileDialog?.z0()?.dragView?.visibility = View.GONE
        mFileDialog?.show()
    }

    /**
     * Stores the callback first, so the early return can report disagree through it. A sidebar
     * status of 0 at entry is turned into 2 with a disagree event and no dialog is shown.
     * Otherwise the status is set to 0 and the file declaration to 2 before the dialog is built.
     */
    @JvmStatic
    @SuppressLint("WrongConstant")
    fun showUserKnowDialog(onDialogEventCallBack: ((Int) -> Unit)?) {
        if (mUserKnowDialog != null) {
            return
        }
        mOnDialogEventCallBack = onDialogEventCallBack
        if (CalvoVoSettingsValueProxy.getSidebarDeclarationStatus(App.sContext)
            == 0
        ) {
            CalvoVoSettingsValueProxy.setSidebarDeclaration(
                App.sContext,
                2
            )
            mOnDialogEventCallBack?.invoke(ONCLICK_DISAGREE_EVENT)
            return
        }
        CalvoVoSettingsValueProxy.setSidebarDeclaration(
            App.sContext,
            0
        )
        CalvoVoSettingsValueProxy.setFileDeclaration(
            App.sContext,
            2
        )
        mUserKnowDialog = a_2(App.sContext, R.style.DefaultBottomSheetDialog)
        setDialogCommonAttributes(mUserKnowDialog)
        // zero-size placeholder view kept in the window while the dialog is shown
        val emptyView = View(App.sContext)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.width = 0
        layoutParams.height = 0
        layoutParams.type = 2314
        WindowViewHelper.addViewNotAffectFullScreen(emptyView, 0, 0, layoutParams, false)
        // The argument callback goes to the key listener, and it is the same value just stored in
        // mOnDialogEventCallBack.
        setUserKnowDialogListener(onDialogEventCallBack, emptyView)
        mUserKnowDialog?.contentView = getUserKnowStatement()
        mUserKnowDialog?.z0()?.dragView?.visibility = View.GONE
        mUserKnowDialog?.show()
    }

    /**
     * Opens the statement page with the privacy-policy flag. FLAG_ACTIVITY_NEW_TASK is required
     * when starting an activity from a non-Activity context. removeAllNotice runs only if
     * startActivity returns normally.
     */
    @JvmStatic
    private fun startPrivacyPolicyActivity() {
        val intent = Intent(ACTION_STATEMENT_PAGE)
        intent.putExtra(STATEMENT_INTENT_FLAG, STATEMENT_PRIVACY_POLICY)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        App.sContext.startActivity(intent)
        removeAllNotice()
    }

    /**
     * Minimum gap, in milliseconds, between accepted clicks on the privacy link.
     */
    private const val CLICK_INTERVAL = 500L
}
