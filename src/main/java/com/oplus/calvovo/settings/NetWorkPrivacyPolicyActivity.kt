/*
 * Shows a network-use statement in a dialog and records the user's answer as a
 * networking-declaration value through CalvoVoSettingsValueProxy. onCreate builds the dialog,
 * registers a close-system-dialogs receiver and writes 0; onResume then shows the dialog unless
 * the stored value is already 1 or 2. Agreeing writes 1, while exiting, back, home and recent apps
 * write 2, and onDestroy or a state save turns a remaining 0 into 2. Every exit goes through the
 * overridden finish, which sets the result, dismisses the dialog and ends the activity 100 ms
 * later.
 */
package com.oplus.calvovo.settings

import activitystack.ActivityCollector
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.smartsidebar.R
import kotlin.math.abs
import span.ClickableLinkSpan
import statement.FullPageStatement

class NetWorkPrivacyPolicyActivity : AppCompatActivity() {
    private val tag = "SidebarNetWorkPrivacyPolicyActivity"
    /**
     * Stays null until initDialog runs in onCreate, so every use goes through a safe call.
     */
    private var dialog: com.garberex.appcompat.panel.a_2? = null

    /**
     * Set only when recent apps closes system dialogs and cleared in onResume, so onPause skips
     * its own dismissPanel in that case.
     */
    private var recentAppsFlag = false

    /**
     * Passed to setResult in both finish and onDestroy.
     */
    private val resultCode = 1004

    private val settingsActivityName = "com.coloros.calvovo.settings.CalvoVoSettingsActivity"

    /**
     * The action, extra key and value below form the implicit intent built in openStatementPage.
     */
    private val statementPageAction = "com.coloros.bootreg.activity.statementpage"

    private val statementIntentFlag = "statement_intent_flag"

    private val statementIntentValue = 2

    /**
     * Main-thread handler used only to delay the real finish.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    private val mCloseDialogReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                val reason = intent.getStringExtra("reason")
                DebugLog.d(tag, "onReceive reason=$reason")
                // Home dismisses the dialog first, then updates the toggle, records 2 and
                // finishes; recent apps does the same except that it sets the flag instead of
                // dismissing directly.
                if (TextUtils.equals(reason, "homekey")) {
                    dismissPanel()
                    updateToggleState()
                    CalvoVoSettingsValueProxy.setNetworkingDeclaration(
                        App.sContext,
                        2
                    )
                    finish()
                } else if (TextUtils.equals(reason, "recentapps")) {
                    recentAppsFlag = true
                    updateToggleState()
                    CalvoVoSettingsValueProxy.setNetworkingDeclaration(
                        App.sContext,
                        2
                    )
                    finish()
                }
            }
        }
    }

    /**
     * Every close path calls this override; the activity stays alive for 100 ms after setResult so
     * the dismissal can play, then it ends with no transition.
     */
    override fun finish() {
        DebugLog.d(tag, "finish")
        setResult(resultCode)
        dismissPanel()
        // Give the panel time to dismiss, then finish without a transition animation
        mHandler.postDelayed(object : Runnable {
            override fun run() {
                super@NetWorkPrivacyPolicyActivity.finish()
                overridePendingTransition(0, 0)
            }
        }, 100)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Order matters: the dialog must exist before any key or receiver callback can dismiss it. The
     * 0 written last makes onResume show the dialog and lets resetNetworkingDeclarationIfNeeded
     * detect an unanswered exit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        ActivityCollector.getInstance().addActivity(this)
        initDialog()
        registerCloseReceiver()
        CalvoVoSettingsValueProxy.setNetworkingDeclaration(
            App.sContext,
            0
        )
    }

    /**
     * An activity destroyed while still at 0 is recorded as 2. Afterwards the sidebar provider is
     * asked to refresh, and any exception from that call is only logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        DebugLog.d(tag, "onDestroy")
        dismissPanel()
        setResult(resultCode)
        unregisterCloseReceiver()
        resetNetworkingDeclarationIfNeeded()
        try {
            contentResolver.call(
                Uri.parse("content://com.coloros.sidebar"),
                "PROVIDER_UPDATE_BAR_SHOW_ACTION",
                null,
                null
            )
        } catch (e: Exception) {
            DebugLog.e(tag, "getContentResolver.call", e)
        }
    }

    /**
     * Back or home on key down counts as a decline and consumes the event; any other key or action
     * goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) &&
            event?.action == KeyEvent.ACTION_DOWN) {
            DebugLog.d(tag, "onKeyDown")
            CalvoVoSettingsValueProxy.setNetworkingDeclaration(
                App.sContext,
                2
            )
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        DebugLog.d(tag, "onPause")
        updateToggleState()
        if (!recentAppsFlag) {
            dismissPanel()
        }
    }

    /**
     * For example, when the user returns from the statement page with the value still 0, the
     * dialog is shown again; a value of 1 or 2 means an answer already exists, so the activity
     * closes.
     */
    override fun onResume() {
        super.onResume()
        recentAppsFlag = false
        val state: Int = CalvoVoSettingsValueProxy.getNetWorkingDeclarationStatus(
            App.sContext)
        DebugLog.d(tag, "onResume $state")
        if (state == 1 || state == 2) {
            finish()
        } else {
            showDialog()
        }
    }

    /**
     * Applies the same 0 to 2 reset as onDestroy.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        DebugLog.d(tag, "onSaveInstanceState")
        resetNetworkingDeclarationIfNeeded()
    }

    /**
     * Does nothing while dialog is null.
     */
    private fun dismissPanel() {
        DebugLog.d(tag, "dismissPanel")
        dialog?.dismiss(false)
    }

    private fun initDialog() {
        DebugLog.d(tag, "initDialog")
        // Touching outside does not cancel, so only the buttons and keys handled below can close
        // it.
        dialog = com.garberex.appcompat.panel.a_2(
            this, R.style.DefaultBottomSheetDialog).apply {
            setCanceledOnTouchOutside(false)
        }
        val customContent = FullPageStatement(this)
        customContent.setTitleText(getText(R.string.coloros_user_need_know))
        customContent.setButtonText(getString(R.string.coloros_network_agree))
        val appStatement: String = getResources().getString(R.string.coloros_network_agree_message)
        val policyStatement: String = getResources().getString(R.string.coloros_ep_privacy_policy)
        // Inserts the policy name into the message so that buildStatementSpan can find it and make
        // that part clickable.
        val res: String = String.format(appStatement, policyStatement)
        customContent.getAppStatement().setTextDirection(View.TEXT_DIRECTION_ANY_RTL)
        customContent.setAppStatement(
            buildStatementSpan(res, policyStatement))
        customContent.getAppStatement().movementMethod = LinkMovementMethod.getInstance()
        customContent.setButtonListener(object : FullPageStatement.OnButtonClickListener {
            override fun onBottomButtonClick() {
                DebugLog.d(tag, "onBottomButtonClick")
                // Agree writes 1 and sets the dynamic overlay value to 1; exit below updates the
                // toggle before writing 2.
                CalvoVoSettingsValueProxy.setNetworkingDeclaration(
                    App.sContext, 1)
                updateToggleState()
                CalvoVoSettingsValueProxy.setOverlayShowDynamic(
                    App.sContext, 1)
                finish()
            }

            override fun onExitButtonClick() {
                DebugLog.d(tag, "onExitButtonClick")
                updateToggleState()
                CalvoVoSettingsValueProxy.setNetworkingDeclaration(
                    App.sContext, 2)
                finish()
            }
        })
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
            // Back key down counts as a decline; other keys pass through.
            override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode != KeyEvent.KEYCODE_BACK || event?.action != KeyEvent.ACTION_DOWN) {
                    return false
                }
                DebugLog.d(tag, "setOnKeyListener")
                CalvoVoSettingsValueProxy.setNetworkingDeclaration(
                    App.sContext, 2)
                finish()
                return true
            }
        })
        // Dragging is turned off and the drag view is hidden, so the statement cannot be swiped
        // away.
        dialog?.behavior?.setDraggable(false)
        dialog?.setContentView(customContent)
        val scrollView: ImageView? = dialog?.getDragableLinearLayout()?.getDragView()
        scrollView?.visibility = View.GONE
        // Only the top padding of the content's parent is replaced; start, end and bottom keep
        // their values.
        val contentLayout: View? = dialog?.contentView?.parent as? View
        if (contentLayout is ViewGroup) {
            contentLayout.setPaddingRelative(
                contentLayout.paddingStart,
                getResources().getDimensionPixelOffset(R.dimen.color_margin_M11),
                contentLayout.paddingEnd,
                contentLayout.paddingBottom
            )
        }
    }

    /**
     * A failed registration is logged and not rethrown, so onCreate continues.
     */
    private fun registerCloseReceiver() {
        try {
            registerReceiver(mCloseDialogReceiver,
                IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        } catch (ex: Exception) {
            DebugLog.e(tag, "registerReceiver", ex)
        }
    }

    /**
     * Only 0 becomes 2; the values 1 and 2 are left unchanged.
     */
    private fun resetNetworkingDeclarationIfNeeded() {
        val state = CalvoVoSettingsValueProxy.getNetWorkingDeclarationStatus(
            App.sContext)
        if (state == 0) {
            DebugLog.d(tag, "resetNetworkingDeclarationIfNeeded ok")
            CalvoVoSettingsValueProxy.setNetworkingDeclaration(
                App.sContext, 2)
        }
    }

    private fun showDialog() {
        DebugLog.d(tag, "showDialog ${isFinishing} ${isDestroyed} showing=${dialog!!.isShowing}")
        // onResume can run after finish has started, so the dialog is not shown on an activity
        // that is closing.
        if (!isFinishing && !isDestroyed) {
            dialog?.show()
        }
    }

    /**
     * Expects policyStatement to occur in appStatement, because the span starts at its first
     * index. For "Read the Privacy Policy" and "Privacy Policy", index is 9 and range is 23.
     */
    private fun buildStatementSpan(appStatement: String, policyStatement: String): SpannableStringBuilder {
        val index = appStatement.indexOf(policyStatement)
        val range = index + policyStatement.length
        val span = StatementSpan(this)
        span.setOnClickListener {
            val currentTime = System.currentTimeMillis()
            // Ignore repeated clicks within 500 ms
            if (abs(currentTime - span.lastClickTime) >= 500) {
                // lastClickTime changes only on accepted clicks. Clicks at 1000, 1300 and 1600 ms
                // open the page at 1000, ignore 1300 (300 ms gap) and open it again at 1600 (600
                // ms gap).
                span.lastClickTime = currentTime
                // startActivity throws when nothing handles the action; the exception is logged
                // and the dialog stays open.
                try {
                    openStatementPage()
                } catch (e: Exception) {
                    DebugLog.e(tag, "getStatementSequence : exception = $e")
                }
            }
        }
        return SpannableStringBuilder(appStatement).apply {
            setSpan(span, index, range, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun openStatementPage() {
        val intent = Intent(statementPageAction)
        intent.putExtra(statementIntentFlag, statementIntentValue)
        startActivity(intent)
    }

    /**
     * The toggle is raised from 0 to 1 only when the top activity is one of the two settings
     * activities; in every other case nothing is written.
     */
    private fun updateToggleState() {
        val topAppActivityName = CalvoVoUtils.getTopActivity()
        if ((settingsActivityName == topAppActivityName ||
            "com.coloros.calvovo.settings.CalvoVoTabletSettingsActivity" == topAppActivityName) &&
            CalvoVoSettingsValueProxy.getToggleState(App.sContext) == 0) {
            CalvoVoSettingsValueProxy.setToggleState(
                App.sContext, 1)
        }
    }

    /**
     * Unregistering a receiver that was never registered throws; the exception is logged and
     * onDestroy continues.
     */
    private fun unregisterCloseReceiver() {
        try {
            unregisterReceiver(mCloseDialogReceiver)
        } catch (ex: Exception) {
            DebugLog.e(tag, "unregisterReceiver", ex)
        }
    }

    inner class StatementSpan(mContext: Context) : ClickableLinkSpan(mContext) {
        /**
         * Starts at 0, so the first click always passes the 500 ms check.
         */
        var lastClickTime = 0L
    }
}
