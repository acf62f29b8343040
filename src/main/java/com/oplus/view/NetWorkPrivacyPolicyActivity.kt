/*
 * Shows the dialog held in mBottomSheetDialog, whose text links to a policy page, and records the
 * user's networking declaration through CalvoVoSettingsValueProxy. initDialog builds the dialog
 * once in onCreate. onResume shows it only while the stored declaration is neither 1 nor 2, and
 * finishes at once otherwise. The bottom button stores 1 and sets the dynamic overlay value to 1.
 * The exit button, the dialog's back key and the activity's back or home key store 2. Each of
 * these paths ends in the overridden finish. onPause runs toggle and dismisses the dialog, so the
 * next onResume shows it again if nothing was stored.
 */
package com.oplus.view

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.smartsidebar.R
import com.garberex.appcompat.a.s
import com.garberex.appcompat.dialog.panel.c_2
import com.garberex.appcompat.widget.b_2
import com.garberex.appcompat.widget.g
import kotlin.math.abs

class NetWorkPrivacyPolicyActivity : AppCompatActivity() {
	
	private val TAG: String = "SidebarNetWorkPrivacyPolicyActivity"
	private val RESULT_CODE: Int = 1004
	private val CALVOVO_SETTING_ACTIVITY: String = "com.coloros.calvovo.settings.CalvoVoSettingsActivity"
	private val ACTION_STATEMENT_PAGE: String = "com.coloros.bootreg.activity.statementpage"
	private val STATEMENT_INTENT_FLAG: String = "statement_intent_flag"
	private val STATEMENT_PRIVACY_POLICY: Int = 2
	private var mIsAgreement: Boolean = false
	private var mBottomSheetDialog: c_2? = null
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
		window.statusBarColor = Color.TRANSPARENT
		window.navigationBarColor = Color.TRANSPARENT;
		s.a().a(this)
		initDialog()
	}
	
	/**
	 * Must run before onResume, because showDialog dereferences mBottomSheetDialog with !!.
	 */
	private fun initDialog() {
		DebugLog.d(TAG, "initDialog")
		mBottomSheetDialog = c_2(this, R.style.DefaultBottomSheetDialog)
		// Outside touches don't close the dialog, so leaving it takes a button or a key.
		mBottomSheetDialog?.setCanceledOnTouchOutside(false)
		val panelView = g(this)
		val titleText = getText(R.string.coloros_user_need_know)
		panelView.setTitleText(titleText)
		val bottomText = getString(R.string.coloros_network_agree).toString()
		panelView.setButtonText(bottomText)
		val statement = resources.getString(R.string.coloros_network_agree_message)
		val underlineTxt = resources.getString(R.string.coloros_ep_privacy_policy)
		// The message has one format placeholder, which receives underlineTxt;
		// getStatementSequence then searches the formatted text for that same string.
		val statements = String.format(statement, underlineTxt)
		panelView.appStatement?.textDirection = View.TEXT_DIRECTION_ANY_RTL
		panelView.setAppStatement(getStatementSequence(statements, underlineTxt))
		panelView.appStatement?.movementMethod = LinkMovementMethod.getInstance()
		panelView.setButtonListener(object : g.a_2 {
			override fun onExitButtonClick() {
				DebugLog.d(TAG, "onExitButtonClick")
				mIsAgreement = false
				toggle()
				CalvoVoSettingsValueProxy.setNetworkingDeclaration(App.sContext, 2)
				finish()
			}
			
			override fun onBottomButtonClick() {
				DebugLog.d(TAG, "onBottomButtonClick")
				mIsAgreement = true
				// Agreeing stores 1 and also sets the overlay value, while exiting stores 2 and
				// leaves the overlay value untouched.
				CalvoVoSettingsValueProxy.setNetworkingDeclaration(App.sContext, 1)
				toggle()
				CalvoVoSettingsValueProxy.setOverlayShowDymanic(App.sContext, 1)
				finish()
			}
		})
		// Back key down on the dialog records declaration 2; other keys pass through.
		mBottomSheetDialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {
			override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
				if (keyCode != KeyEvent.KEYCODE_BACK || event?.action != KeyEvent.ACTION_DOWN)
					return false
				DebugLog.d(TAG, "setOnKeyListener")
				CalvoVoSettingsValueProxy.setNetworkingDeclaration(App.sContext, 2)
				finish()
				return true
			}
		})
		// With dragging off, swiping cannot close the dialog; only its buttons, keys or
		// dismissPanel do.
		mBottomSheetDialog?.behavior?.setDraggable(false)
		mBottomSheetDialog?.setContentView(panelView)
		mBottomSheetDialog?.e()?.dragView?.visibility = View.GONE
		// The parent of d()'s view gets color_margin_M11 as its top padding and keeps its other
		// paddings; if that parent is null or not a ViewGroup, nothing changes.
		val contentLayout = mBottomSheetDialog?.d()?.parent
		if (contentLayout is ViewGroup) {
			contentLayout.setPaddingRelative(contentLayout.paddingStart,
				resources.getDimensionPixelOffset(R.dimen.color_margin_M11),
				contentLayout.paddingEnd, contentLayout.paddingBottom)
		}
		
	}
	
	/**
	 * Makes the first occurrence of underlineTxt clickable. For example, "Read the Policy" with
	 * "Policy" gives start 9 and end 15. underlineTxt must occur in statement, or start is -1 and
	 * setSpan rejects the range.
	 */
	fun getStatementSequence(statement: String, underlineTxt: String): SpannableStringBuilder {
		val start = statement.indexOf(underlineTxt)
		val end = start + underlineTxt.length
		val span = MyColorClickableSpan(this)
		span.setStatusBarClickListener(object : b_2.a_2 {
			override fun onClick() {
				// Ignore clicks within 500 ms of the previous one
				val nowtime = System.currentTimeMillis()
				if (abs(nowtime - span.time) < 500)
					return
				span.time = nowtime
				// If no activity handles ACTION_STATEMENT_PAGE, startActivity throws; the
				// exception is logged instead of propagating.
				try {
					startPrivacyPolicyActivity()
				} catch (e: Exception) {
					DebugLog.e(TAG, "getStatementSequence : exception = $e")
				}
			}
		})
		return SpannableStringBuilder(statement).apply {
			setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		}
	}
	
	override fun onResume() {
		super.onResume()
		val networkDeclaration = CalvoVoSettingsValueProxy.getNetWorkingDeclarationStatus(App.sContext)
		DebugLog.d(TAG, "onResume $networkDeclaration")
		if (networkDeclaration == 1
			|| networkDeclaration == 2) {
			finish()
		} else {
			showDialog()
		}
	}
	
	override fun onPause() {
		super.onPause()
		DebugLog.d(TAG, "onPause")
		toggle()
		dismissPanel()
	}
	
	fun dismissPanel() {
		mBottomSheetDialog?.dismiss()
	}
	
	/**
	 * setResult comes before super.finish so that the result is delivered, and
	 * overridePendingTransition(0, 0) removes the closing animation.
	 */
	override fun finish() {
		setResult(RESULT_CODE)
		super.finish()
		DebugLog.d(TAG, "finish")
		this.overridePendingTransition(0, 0)
	}
	
	override fun onDestroy() {
		super.onDestroy()
		DebugLog.d(TAG, "onDestroy")
		dismissPanel()
		setResult(RESULT_CODE)
	}
	
	override fun onBackPressed() {
		super.onBackPressed()
		finish()
	}
	
	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		// Only key-down of back or home is consumed. A null event, key-up and other keys fall
		// through to the default handling.
		if (((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) && event != null && event.action == KeyEvent.ACTION_DOWN) {
			DebugLog.d(TAG, "onKeyDown")
			CalvoVoSettingsValueProxy.setNetworkingDeclaration(App.sContext, 2)
			finish()
			return true
		}
		return super.onKeyDown(keyCode, event)
	}
	
	/**
	 * Does nothing for a finishing or destroyed activity, and it does not show an already visible
	 * dialog a second time when onResume repeats.
	 */
	private fun showDialog() {
		if (isFinishing || isDestroyed)
			return
		if (!mBottomSheetDialog!!.isShowing) {
			DebugLog.d(TAG, "showDialog")
			mBottomSheetDialog?.show()
		}
	}
	
	/**
	 * Changes the toggle state from 0 to 1 only while CalvoVoSettingsActivity is the top activity;
	 * otherwise the state is left unchanged.
	 */
	private fun toggle() {
		if (CALVOVO_SETTING_ACTIVITY == CalvoVoUtils.getTopActivity()) {
			if (CalvoVoSettingsValueProxy.getToggleState(App.sContext) == 0) {
				CalvoVoSettingsValueProxy.setToggleState(App.sContext, 1)
			}
		}
	}
	
	inner class MyColorClickableSpan(mContext: Context) : b_2(mContext) {
		var time: Long = 0
	}
	
	/**
	 * No component is named, so the system resolves the page from the action; the extra carries
	 * STATEMENT_PRIVACY_POLICY, which is 2.
	 */
	private fun startPrivacyPolicyActivity() {
		val intent = Intent(ACTION_STATEMENT_PAGE)
		intent.putExtra(STATEMENT_INTENT_FLAG, STATEMENT_PRIVACY_POLICY)
		startActivity(intent)
	}
}
