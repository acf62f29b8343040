/*
 * Builds the privacy-policy link text used by the notice dialogs and opens the statement page when
 * it is tapped. createPrivacySuperLinkString formats the instruction string with the privacy
 * title, finds that title in the result and puts a click span over it. A tap is debounced against
 * a shared timestamp, reported through the optional callback, and then startPrivacyPolicyActivity
 * sends the statement-page intent and removes all notices. The span only reacts to taps when the
 * TextView holding it uses a link movement method.
 */
package com.oplus.smartsidebar.panelview.calvovo.notice

import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.utils.NoticeManager
import com.oplus.smartsidebar.utils.ResourceUtil
import kotlin.math.abs
import app.res.StringIds
import com.garberex.appcompat.clickablespan.COUIClickableSpan as SingleClickListener

object NoticeUtils {

    private const val TAG = "NoticeUtils"

    const val NEW_LINE = "\r\n"

    private const val ACTION_STATEMENT_PAGE = "com.coloros.bootreg.activity.statementpage"

    private const val STATEMENT_PRIVACY_POLICY = 2

    private const val STATEMENT_INTENT_FLAG = "statement_intent_flag"

    private const val TIME_INTERVAL = 500L

    /**
     * Shared by every span this object creates, so a tap on any link blocks taps on all of them
     * for 500 ms.
     */
    private var lastClickTime = 0L

    @JvmStatic
    fun createPrivacySuperLinkString(onDialogEventCallBack: ((Int) -> Unit)? = null): SpannableStringBuilder {
        val text = ResourceUtil.getFormattedString(
            StringIds.sidebar_user_instruction_view_details,
            ResourceUtil.getStringRes(StringIds.coloros_ep_privacy_title)
        )
        val contentSpannable = SpannableStringBuilder(text)
        val superLink = mutableListOf<String>()
        superLink.add(ResourceUtil.getStringRes(StringIds.coloros_ep_privacy_title))
        // The label lets return@loop leave forEachIndexed entirely at the first key that is not
        // found, so later keys are not spanned.
        run loop@{
            superLink.forEachIndexed { _, key ->
                val start: Int = text.indexOf(key)
                val end: Int = start + key.length
                if (start >= 0 && end <= text.length) {
                    contentSpannable.setSpan(
                        object : SingleClickListener(
                            App.sContext
                        ) {
                            override fun onClick(v: View) {
                                // Taps at 1000 and 1300 ms differ by 300, less than 500, so the
                                // second is dropped without moving lastClickTime; a tap at 1600 is
                                // accepted. abs also covers a clock that moved backwards.
                                if (abs(System.currentTimeMillis() - lastClickTime) < TIME_INTERVAL) {
                                    DebugLog.d("SingleClickListener", "duplicate click...")
                                    return
                                } else {
                                    lastClickTime = System.currentTimeMillis()
                                }
                                // The callback fires before the start, so it runs even when
                                // starting the activity fails.
                                onDialogEventCallBack?.invoke(UserKnowNotice.ONCLICK_PRIVACY_EVENT)
                                // If startActivity throws, the catch only logs it, and
                                // removeAllNotice is skipped because it comes after the start.
                                try {
                                    startPrivacyPolicyActivity()
                                } catch (e: Exception) {
                                    DebugLog.e(TAG, "getStatementSequence : exception = $e")
                                }
                            }
                        },
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } else {
                    DebugLog.e(TAG, "return for index is illegal")
                    return@loop
                }
            }
        }
        return contentSpannable
    }

    @JvmStatic
    private fun startPrivacyPolicyActivity() {
        val intent = Intent(ACTION_STATEMENT_PAGE)
        intent.putExtra(
            STATEMENT_INTENT_FLAG, STATEMENT_PRIVACY_POLICY
        )
        // The flag lets the start succeed even if App.sContext is not an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        App.sContext.startActivity(intent)
        NoticeManager.removeAllNotice()
    }
}
