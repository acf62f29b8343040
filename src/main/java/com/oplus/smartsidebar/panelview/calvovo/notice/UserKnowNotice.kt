/*
 * Builds and runs a notice dialog, plus two follow-up notices, and records the user's answer
 * through CalvoVoSettingsValueProxy. Callers call initDialog to create userKnowDialog, then
 * initUserKnowMessage to fill it and attach listeners, then showNotice. Without initDialog every
 * step does nothing, because all dialog calls go through a null-safe reference. The agree button,
 * the exit button and the back key each write declaration values and report an event code to the
 * caller's onDialogEventCallBack. A clickable span in the statement, and the exit button when
 * sIsVersionExp is false, hand off to BaseFunctionNotice or StillFunctionNotice, whose closing
 * lambdas go back through NoticeManager. Once the dialog is dismissed, its listener clears
 * userKnowDialog, so initDialog must run again before it can be shown.
 */
package com.oplus.smartsidebar.panelview.calvovo.notice

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.KeyEvent
import app.res.DrawableIds
import app.res.StringIds
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.HLogUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.statement.a
import com.oplus.smartsidebar.panelview.calvovo.utils.NoticeManager
import com.oplus.smartsidebar.utils.ResourceUtil
import com.garberex.appcompat.clickablespan.COUIClickableSpan

class UserKnowNotice() {
    /**
     * Created on first use by showBaseFunctionDialog or showStillBaseFunctionDialog and kept
     * afterwards. Both showNotice and dismissNotice dismiss them.
     */
    private var mBaseFunctionNotice: BaseFunctionNotice? = null
    private var mStillFunctionNotice: StillFunctionNotice? = null
    /**
     * Null until initDialog runs. It is set back to null by dismissNotice and by the dismiss
     * listener that initUserKnowMessage installs.
     */
    var userKnowDialog: a? = null

    companion object {
        private const val TAG = "UserKnowNotice"
        /**
         * Event codes handed to onDialogEventCallBack. This class itself sends only
         * ONCLICK_AGREE_EVENT and ONCLICK_DISAGREE_EVENT. The same callback is also passed to
         * NoticeUtils and to the two follow-up notices.
         */
        const val ONCLICK_AGREE_EVENT = 1
        const val ONCLICK_PRIVACY_EVENT = 2
        const val ONCLICK_DISAGREE_EVENT = 3
        const val ONCLICK_PRIVACY_EVENT_BASE_DIALOG = 4
        const val ONCLICK_PRIVACY_EVENT_STILL_BASE = 5

    }

    /**
     * showDiaglog
     */
    fun showNotice() {
        // Closes either follow-up notice first, so returning to the main dialog does not leave one
        // stacked on it. The show call is skipped when the dialog is null or already showing.
        mBaseFunctionNotice?.dismiss()
        mStillFunctionNotice?.dismiss()
        if (userKnowDialog != null && !userKnowDialog!!.isShowing) {
            userKnowDialog?.show()
        }
    }


    /**
     * dismissDiaDialog
     */
    fun dismissNotice() {
        if (userKnowDialog != null && userKnowDialog!!.isShowing) {
            userKnowDialog?.dismiss()
        }
        // Cleared even when the dialog was not showing, so the next use needs initDialog and
        // initUserKnowMessage again.
        userKnowDialog = null
        mBaseFunctionNotice?.dismiss()
        mStillFunctionNotice?.dismiss()
    }

    /**
     * isDiaDialogShowing
     */
    fun isUserNoticeShowing(): Boolean {
        // True when any one of the three dialogs is on screen; a null reference counts as not
        // showing.
        return ((userKnowDialog != null && userKnowDialog!!.isShowing) ||
                (mBaseFunctionNotice != null && mBaseFunctionNotice!!.isShowing()) ||
                (mStillFunctionNotice != null && mStillFunctionNotice!!.isShowing()))
    }

    /**
     * The span's listener dismisses the main dialog before opening the base notice. With
     * initUserKnowMessage's dismiss listener attached, that dismissal also nulls userKnowDialog
     * and runs onDismiss.
     */
    fun getBaseFunctionClickSpan(onDialogEventCallBack: ((dialogEvent: Int) -> Unit)?): COUIClickableSpan {
        val clickSpan = COUIClickableSpan(App.sContext)
        clickSpan.setStatusBarClickListener {
            userKnowDialog?.dismiss()
            showBaseFunctionDialog(onDialogEventCallBack)
        }
        return clickSpan
    }

    /**
     * see [Dialog.setOnKeyListener]
     */
    @SuppressLint("WrongConstant")
    private fun setUserKnowDialogListener(onDialogEventCallBack: ((dialogEvent: Int) -> Unit)?) {
        // Set on the first back release, so repeated back presses before the dialog closes write
        // the declarations and send the disagree event only once. initUserKnowMessage replaces the
        // dismiss listener below with its own, which drops the dialog, so it is not shown again.
        var isBackCallBack = false
        // This listener returns true for every touch, and the key listener below returns true for
        // every key, so neither reaches the default handling.
        userKnowDialog?.setOutSideViewTouchListener { view, motionEvent -> true }
        userKnowDialog?.setOnKeyListener setOnKeyListener@{ di: DialogInterface, keycode: Int,
                                                            event: KeyEvent ->
            DebugLog.d(TAG, "setOnKeyListener,keycode =$keycode , event = $event")
            // Only the release of the back key acts; its press and all other keys are consumed
            // without effect.
            if (event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (isBackCallBack) {
                    return@setOnKeyListener true
                } else {
                    isBackCallBack = true
                }
                // Writes 2 to both declarations unless the sidebar status already reads 1, the
                // value the agree button writes, so a back press never overwrites that value.
                if (CalvoVoSettingsValueProxy.getSidebarDeclarationStatus(App.sContext) != 1) {
                    CalvoVoSettingsValueProxy.setSidebarDeclaration(App.sContext, 2)
                    CalvoVoSettingsValueProxy.setFileDeclaration(App.sContext, 2)
                }

                // The callback runs before the dismiss, so it sees the dialog still showing.
                onDialogEventCallBack?.invoke(ONCLICK_DISAGREE_EVENT)
                di.dismiss()
            }
            return@setOnKeyListener true

        }

        userKnowDialog?.setOnDismissListener(DialogInterface.OnDismissListener {
            DebugLog.d(TAG, "OnDismissListener")
            isBackCallBack = false
        })
    }


    /**
     * fetchSpannableStatement
     */
    fun fetchStatement(onDialogEventCallBack: ((dialogEvent: Int) -> Unit)?): SpannableStringBuilder {
        // When sIsVersionExp is true the text has no clickable part: a head line, a permission
        // line and a tail, each followed by "\r\n". IS_SHIELD_TRANSFER_DOCK picks which head and
        // permission strings are used.
        if (CommonFeatureOption.sIsVersionExp) {
            val spannableStatement = SpannableStringBuilder()
            if (CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK) {
                spannableStatement.append(ResourceUtil.getStringRes(StringIds.sidebar_user_instruction_head_whole_no_file))
            } else {
                spannableStatement.append(ResourceUtil.getStringRes(StringIds.sidebar_user_instruction_head_whole))
            }

            spannableStatement.append("\r\n")
            if (CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK) {
                spannableStatement.append(ResourceUtil.getStringRes(StringIds.sidebar_notice_exp_permisson))
            } else {
                spannableStatement.append(ResourceUtil.getStringRes(StringIds.sidebar_notice_exp_permisson_with_file))
            }

            spannableStatement.append("\r\n")
            spannableStatement.append(ResourceUtil.getStringRes(StringIds.sidebar_user_instruction_tail))
            spannableStatement.append("\r\n")
            return spannableStatement
        } else {
            val spannableStatement = SpannableStringBuilder()
            // The base-function string is inserted into the title by a format string and then
            // searched for case-sensitively, so the span covers exactly those characters. For
            // example, with "Basic" found at index 4 of "See Basic terms", the span runs from 4 to
            // 9.
            val base_function_string: String = ResourceUtil.getStringRes(StringIds.base_function)

            var notice_title: String
            if (CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK) {
                notice_title = ResourceUtil.getFormattedString(StringIds.instructions_to_users_no_file, base_function_string)
            } else {
                notice_title = ResourceUtil.getFormattedString(StringIds.instructions_to_users, base_function_string)
            }

            spannableStatement.append(notice_title)

            val index: Int =
                notice_title.indexOf(base_function_string, 0, false)
            // The span is made even when the search fails; with index -1 it is simply not attached
            // and the title stays plain.
            val classSpan: COUIClickableSpan =
                getBaseFunctionClickSpan(onDialogEventCallBack)

            if (index != -1) {
                spannableStatement.setSpan(
                    classSpan,
                    index,
                    index + base_function_string.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            spannableStatement.append("\r\n")
            if (CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK) {
                spannableStatement.append(ResourceUtil.getStringRes(StringIds.sidebar_user_notice_domestic_permisson))
            } else {
                spannableStatement.append(ResourceUtil.getStringRes(StringIds.sidebar_user_notice_domestic_permisson_with_file))
            }
            spannableStatement.append("\r\n")
            spannableStatement.append(
                ResourceUtil.getStringRes(StringIds.agree_services_to_users)
            )

            spannableStatement.append("\r\n")
            spannableStatement.append(ResourceUtil.getStringRes(StringIds.sidebar_user_instruction_tail))
            spannableStatement.append("\r\n")
            return spannableStatement
        }
    }

    /**
     * Returns one to three entries in fixed order: the quick-open entry always, the transfer-dock
     * entry unless IS_SHIELD_TRANSFER_DOCK is set, and the recent-app entry unless sIsVersionExp
     * is true. Each entry takes an icon drawable, a title and a description.
     */
    private fun getListItems(): MutableList<a.a_2> {
        val listItems = mutableListOf<a.a_2>()

        // Index 0 on the empty list is the same as a plain add, which keeps this entry first.
        listItems.add(
            0,
            a.a_2(
                App.sContext.resources.getDrawable(DrawableIds.ic_noitce_quick_open),
                ResourceUtil.getStringRes(StringIds.sidebar_user_instruction_quick_open_title),
                ResourceUtil.getStringRes(StringIds.sidebar_user_instruction_quick_open_desc)
            )
        )

        if (!CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK) {
            listItems.add(
                a.a_2(
                    App.sContext.resources.getDrawable(DrawableIds.ic_notice_transfer_dock),
                    ResourceUtil.getStringRes(StringIds.coloros_ep_settings_transfer_dock_function_title),
                    ResourceUtil.getStringRes(StringIds.sidebar_user_instruction_transfer_dock_desc)
                )
            )
        }

        if (!CommonFeatureOption.sIsVersionExp) {
            listItems.add(
                a.a_2(
                    App.sContext.resources.getDrawable(DrawableIds.ic_notice_recent_app),
                    ResourceUtil.getStringRes(StringIds.sidebar_user_instruction_recent_app_title),
                    ResourceUtil.getStringRes(StringIds.sidebar_user_instruction_recent_app_desc)
                )
            )
        }

        return listItems
    }

    fun initDialog() {
        // Replaces any earlier instance without dismissing it, so call dismissNotice first if one
        // may be showing.
        userKnowDialog = a(App.getInstance().dialogContext)
    }

    /**
     * initDiaDialog
     */
    fun initUserKnowMessage(onDialogEventCallBack: ((dialogEvent: Int) -> Unit)?, onDismiss: (() -> Unit)?) {

        // user instruction overview string
        var userInstructionOverviewString: String
        // The no-file overview is used only when both IS_SHIELD_TRANSFER_DOCK and
        // IS_SHIELD_FILE_BAG are set; either flag alone keeps the full text.
        if (CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK && CalvoVoFeatureOption.IS_SHIELD_FILE_BAG) {
            userInstructionOverviewString =
                ResourceUtil.getStringRes(StringIds.sidebar_user_instruction_overview_no_file)
        } else {
            userInstructionOverviewString =
                ResourceUtil.getStringRes(StringIds.sidebar_user_instruction_overview)
        }

        // Set first: its dismiss listener is replaced by the one below, which drops the dialog
        // and runs onDismiss.
        setUserKnowDialogListener(onDialogEventCallBack)
        userKnowDialog?.let {
            it.C0(getListItems())
            it.D0(App.sContext.getDrawable(DrawableIds.ic_launcher))
            it.y0(userInstructionOverviewString)
            // app name is title too
            it.z0(it.context.getString(StringIds.coloros_ep_settings_title))
            // user instruction welcome string
            it.H0(StringIds.sidebar_user_instruction_welcome)

            // Both button labels switch on sIsVersionExp, matching the two branches of
            // onExitButtonClick below.
            it.A0(
                if (CommonFeatureOption.sIsVersionExp) ResourceUtil.getStringRes(StringIds.guides_button_text) else
                    ResourceUtil.getStringRes(
                        StringIds.coloros_network_agree
                    )
            )

            it.B0(
                if (CommonFeatureOption.sIsVersionExp) it.context.getString(StringIds.coloros_network_dismiss) else
                    ResourceUtil.getStringRes(
                        StringIds.disagree_text
                    )
            )

            // Both texts get the same callback, so their click events reach the caller through the
            // same path as the buttons.
            it.G0(fetchStatement(onDialogEventCallBack))
            it.F0(NoticeUtils.createPrivacySuperLinkString(onDialogEventCallBack))
            it.E0(object : a.g_2 {
                // Writes 1 to both declarations, plus the recommended status when sIsVersionExp is
                // false. It then reports the agree event before dismissing, so the callback runs
                // while the dialog is still up and before onDismiss.
                override fun onBottomButtonClick() {
                    DebugLog.d(TAG, "onBottomButtonClick")
                    HLogUtils.initLog()
                    CalvoVoSettingsValueProxy.setSidebarDeclaration(App.sContext, 1)
                    CalvoVoSettingsValueProxy.setFileDeclaration(App.sContext, 1)
                    if (!CommonFeatureOption.sIsVersionExp) {
                        CalvoVoSettingsValueProxy.setRecommendedStatus(App.sContext, 1)
                    }
                    onDialogEventCallBack?.invoke(ONCLICK_AGREE_EVENT)
                    userKnowDialog?.dismiss()
                    StatisticsHelper.onNoticeSignature(true)
                }

                override fun onExitButtonClick() {
                    DebugLog.d(TAG, "onExitButtonClick")
                    // When sIsVersionExp is true, exit writes 2 to both declarations, without the
                    // status check the back key makes, and reports disagree. Otherwise it writes
                    // nothing, sends no event, and opens the still-base notice before dismissing
                    // the main dialog.
                    if (CommonFeatureOption.sIsVersionExp){
                        CalvoVoSettingsValueProxy.setSidebarDeclaration(App.sContext, 2)
                        CalvoVoSettingsValueProxy.setFileDeclaration(App.sContext, 2)
                        onDialogEventCallBack?.invoke(ONCLICK_DISAGREE_EVENT)
                        userKnowDialog?.dismiss()
                    }else{
                        showStillBaseFunctionDialog(onDialogEventCallBack)
                        userKnowDialog?.dismiss()
                    }
                }
            }
            )

            // Replaces the listener from setUserKnowDialogListener. Because this one drops
            // userKnowDialog, any dismissal, whether by button, back key, span click or
            // dismissNotice, leaves the reference null.
            it.setOnDismissListener(DialogInterface.OnDismissListener {
                userKnowDialog = null
                onDismiss?.invoke()
            })

            // platform-specific window type
            it.window?.setType(2314)
        }
    }

    fun showBaseFunctionDialog(onDialogEventCallBack: ((dialogEvent: Int) -> Unit)?) {
        // Created once and reused, so the callback and lambda given on the first call stay bound
        // to it for later calls.
        if (mBaseFunctionNotice == null) {
            mBaseFunctionNotice = BaseFunctionNotice(onDialogEventCallBack) {
                // Passed as the notice's last constructor argument. It calls
                // NoticeManager.showUserKnowDialog with true and the callback, or an empty lambda
                // when the callback is null.
                NoticeManager.showUserKnowDialog(true, onDialogEventCallBack ?: {})
            }
        }
        mBaseFunctionNotice?.show()
    }

    fun showStillBaseFunctionDialog(onDialogEventCallBack: ((dialogEvent: Int) -> Unit)?) {
        // Same create-once pattern as showBaseFunctionDialog; reached from the exit button when
        // sIsVersionExp is false.
        if (mStillFunctionNotice == null) {
            mStillFunctionNotice = StillFunctionNotice(onDialogEventCallBack) {
                NoticeManager.showUserKnowDialog(true, onDialogEventCallBack ?: {})
            }
        }
        mStillFunctionNotice?.show()
    }
}
