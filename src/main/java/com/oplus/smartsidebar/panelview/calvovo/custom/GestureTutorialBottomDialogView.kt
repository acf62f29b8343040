/*
 * Shows a tutorial dialog where the user picks between a gesture and a floating bar, then stores
 * that choice in system settings. showDialog inflates one of four layouts by device form (phone
 * layout, tablet, unfolded, other) and wires it through initView or initViewForCompatLandScape. On
 * tablet or unfolded devices the view goes into a COUIBottomSheetDialog, and otherwise into an
 * AlertDialog. All state lives in this object: the two dialog references, the selection in
 * isGestureChecked and the isSettingJumpClicked flag, which click listeners write and the show and
 * dismiss listeners read. The show listener sets the tutorial flag to 1, and the dismiss listener
 * writes the selection and clears that flag unless the user left through the settings link.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import com.coloros.smartsidebar.R

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.oplus.smartsidebar.utils.AlertDialogBuilder
import app.res.StringIds
import app.res.ViewIds
import com.oplus.smartsidebar.utils.AttrColorUtil as ThemeColorUtil
import android.app.Dialog as BaseDialog
import com.coloros.common.App
import com.coloros.common.utils.AppStateUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.oplus.anim.EffectiveAnimationView
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.TextStyleUtil
import com.oplus.smartsidebar.utils.runSafely

object GestureTutorialBottomDialogView {
    private const val TAG = "GestureTutorialBottomDialogView"

    /**
     * At most one of these is used per show: bottomSheetDialog on tablet or unfolded devices,
     * alertDialog otherwise. The dismiss listener nulls both, so the next show builds a new
     * dialog.
     */
    private var alertDialog: AlertDialog? = null
    private var bottomSheetDialog: COUIBottomSheetDialog? = null
    /**
     * Set by the settings link. While it is true, the dismiss listener leaves the stored settings
     * untouched and initChecked preselects the gesture option. The public show methods reset it
     * only after showDialog returns, so the next inflation still sees it.
     */
    private var isSettingJumpClicked = false
    /**
     * Current selection, where true means the gesture option. It is written by initChecked and the
     * option click listeners, and read at confirm and dismiss to pick the stored value 1 or 0.
     */
    private var isGestureChecked = false

    /**
     * Picks assets by form and by night mode, with tablet taking precedence over unfolded. For
     * example, an unfolded device in night mode gets show_by_gesture_fold_night.json and
     * show_by_float_bar_fold_night.json. Both views loop forever, and v() is called only on the
     * view that matches isGestureChecked, so initChecked must run before this.
     */
    private fun initAnim(avGesture: EffectiveAnimationView, avFloatBar: EffectiveAnimationView) {
        val isNightMode = AppStateUtils.getInstance().isNightMode
        val isTablet = ResourceUtil.isTablet()
        val isUnfolded = ResourceUtil.isUnfolded()
        when {
            isTablet -> {
                avGesture.setAnimation(
                    if (isNightMode) "show_by_gesture_tablet_night.json" else "show_by_gesture_tablet.json"
                )
            }

            isUnfolded -> {
                avGesture.setAnimation(
                    if (isNightMode) "show_by_gesture_fold_night.json" else "show_by_gesture_fold.json"
                )
            }

            else -> {
                avGesture.setAnimation(
                    if (isNightMode) "show_by_gesture_night.json" else "show_by_gesture.json"
                )
            }
        }
        avGesture.repeatMode = ValueAnimator.RESTART
        avGesture.repeatCount = ValueAnimator.INFINITE
        when {
            isTablet -> {
                avFloatBar.setAnimation(
                    if (isNightMode) "show_by_float_bar_tablet_night.json" else "show_by_float_bar_tablet.json"
                )
            }

            isUnfolded -> {
                avFloatBar.setAnimation(
                    if (isNightMode) "show_by_float_bar_fold_night.json" else "show_by_float_bar_fold.json"
                )
            }

            else -> {
                avFloatBar.setAnimation(
                    if (isNightMode) "show_by_float_bar_night.json" else "show_by_float_bar.json"
                )
            }
        }
        avFloatBar.repeatMode = ValueAnimator.RESTART
        avFloatBar.repeatCount = ValueAnimator.INFINITE
        if (isGestureChecked) {
            avGesture.v()
        } else {
            avFloatBar.v()
        }
    }

    /**
     * Gesture is preselected after a return from the settings link or when the stored gesture
     * setting is any nonzero value. A setting of -1 (no choice stored yet) therefore starts on
     * gesture, and a setting of 0 starts on float bar. The settings link is visible only while
     * gesture is selected.
     */
    private fun initChecked(
        rbFloatBar: RadioButton, rbGesture: RadioButton, tvGestureJump: TextView
    ) {
        isGestureChecked = isSettingJumpClicked || (CalvoVoSettingsValueProxy.getSystemUiSlideGestureEnable(
            App.sContext) != 0)
        if (isGestureChecked) {
            rbFloatBar.isChecked = false
            rbGesture.isChecked = true
            tvGestureJump.visibility = View.VISIBLE
        } else {
            rbFloatBar.isChecked = true
            rbGesture.isChecked = false
            tvGestureJump.visibility = View.INVISIBLE
        }
    }

    /**
     * Confirm only closes the dialog; the chosen value is stored by the dismiss listener that this
     * dismissal triggers. It then asks ViewDataHandlerImpl, inside runSafely, to show the user
     * panel and reports 1 for gesture or 0 for float bar.
     */
    private fun initConfirmListener(confirm: COUIButton?) {
        confirm?.setOnClickListener {
            alertDialog?.dismiss()
            bottomSheetDialog?.dismiss()
            runSafely { ViewDataHandlerImpl.toShowUserPanel() }
            if (isGestureChecked) {
                StatisticsHelper.onSettingsEvent("gesture", 1)
            } else {
                StatisticsHelper.onSettingsEvent("gesture", 0)
            }
        }
    }

    /**
     * isSettingJumpClicked is set before the dismiss calls, so the dismiss listener skips writing
     * settings and leaves the tutorial flag at 1. After that it routes to the gesture settings
     * page and notifies the resident process handler if one is present.
     */
    private fun initGestureJumpListener(tvGestureJump: TextView?) {
        tvGestureJump?.setOnClickListener {
            isSettingJumpClicked = true
            alertDialog?.dismiss()
            bottomSheetDialog?.dismiss()
            PageRoutUtils.onGestureGuideSettingBtnClicked()
            runSafely { ViewDataHandlerImpl.mResidentProcessHandler?.resolveGestureGuideSettingJumpCallBack() }
        }
    }

    /**
     * The show listener marks the tutorial as in progress with 1. On dismiss, if the flag is still
     * 1 and the settings link was not used, the selection is stored as 1 or 0 and the flag is
     * reset to 0, so isTutorialDialogWillShow returns false from then on. After a settings jump
     * nothing is written, so with the gesture setting still -1 the tutorial qualifies to show
     * again.
     */
    private fun initTutorialDialogListener(dialog: BaseDialog?) {
        dialog?.setOnDismissListener {
            if (CalvoVoSettingsValueProxy.getGestureTutorial(App.sContext) == 1) {
                if (!isSettingJumpClicked) {
                    if (isGestureChecked) {
                        CalvoVoSettingsValueProxy.setSystemUiSlideGestureEnable(App.sContext, 1)
                    } else {
                        CalvoVoSettingsValueProxy.setSystemUiSlideGestureEnable(App.sContext, 0)
                    }
                    CalvoVoSettingsValueProxy.setGestureTutorial(App.sContext, 0)
                }
                DebugLog.d(
                    TAG,
                    "checkBarHidedTutorial OnDismiss isGestureChecked:$isGestureChecked ," + "isSettingJumpClicked:$isSettingJumpClicked"
                )
            }
            // Both references are cleared whichever dialog closed, so showDialog creates a new
            // dialog on its next call.
            alertDialog = null
            bottomSheetDialog = null
        }

        dialog?.setOnShowListener {
            DebugLog.d(TAG, "checkBarHidedTutorial OnShow")
            CalvoVoSettingsValueProxy.setGestureTutorial(App.sContext, 1)
        }
    }

    /**
     * Wires the full layout. Views every full layout has are fetched with requireViewById; confirm
     * and the titles use findViewById with null checks. Each option click updates
     * isGestureChecked, the radio buttons, the jump link visibility, the description and the title
     * colors. It then calls i() on the other animation view and rewinds its progress to 0, and
     * calls v() on the chosen one.
     */
    private fun initView(contentView: View) {
        val tvGuideDesc = contentView.requireViewById<TextView>(ViewIds.tv_guide_desc)
        val confirm = contentView.findViewById<COUIButton>(ViewIds.confirm)
        val rbGesture = contentView.requireViewById<RadioButton>(ViewIds.rb_gesture)
        val rbFloatBar = contentView.requireViewById<RadioButton>(ViewIds.rb_float_bar)
        val tvTitleGesture = contentView.findViewById<TextView>(ViewIds.tv_gesture_title)
        val tvTitleFloatBar = contentView.findViewById<TextView>(ViewIds.tv_float_bar_title)
        val avFloatBar = contentView.requireViewById<EffectiveAnimationView>(ViewIds.anim_float_bar)
        val avGesture = contentView.requireViewById<EffectiveAnimationView>(ViewIds.anim_gesture)
        val tvGestureJump = contentView.requireViewById<TextView>(ViewIds.tv_gesture_jump)

        contentView.findViewById<ConstraintLayout>(ViewIds.cl_float_bar)?.setOnClickListener {
            isGestureChecked = false
            rbGesture.isChecked = false
            rbFloatBar.isChecked = true
            tvGestureJump.visibility = View.INVISIBLE

            setGuideDesc(tvGuideDesc)
            setTitleColor(tvTitleFloatBar, tvTitleGesture)
            avGesture.i()
            avGesture.progress = 0f
            avFloatBar.v()
        }

        contentView.findViewById<ConstraintLayout>(ViewIds.cl_gesture)?.setOnClickListener {
            isGestureChecked = true
            rbGesture.isChecked = true
            rbFloatBar.isChecked = false
            tvGestureJump.visibility = View.VISIBLE

            setGuideDesc(tvGuideDesc)
            setTitleColor(tvTitleFloatBar, tvTitleGesture)
            avGesture.v()
            avFloatBar.i()
            avFloatBar.progress = 0f
        }
        // Listeners are set first, then initChecked, so that initAnim, setTitleColor and
        // setGuideDesc all read the starting selection.
        initGestureJumpListener(tvGestureJump)
        initConfirmListener(confirm)
        initChecked(rbFloatBar, rbGesture, tvGestureJump)
        initAnim(avGesture, avFloatBar)
        setTitleColor(tvTitleFloatBar, tvTitleGesture)
        setGuideDesc(tvGuideDesc)

        TextStyleUtil.applyTitleStyle(contentView.requireViewById(ViewIds.tv_guide_title))
        TextStyleUtil.applyCaptionStyle(contentView.requireViewById(ViewIds.tv_guide_desc))
        TextStyleUtil.applyCaptionStyle(contentView.requireViewById(ViewIds.tv_gesture_title))
        TextStyleUtil.applyCaptionStyle(contentView.requireViewById(ViewIds.tv_float_bar_title))
        TextStyleUtil.applyCaptionStyle(contentView.requireViewById(ViewIds.tv_gesture_jump))
        // Tablet and unfolded layouts get their own top margin for the title scroll view and
        // bottom margin for confirm. The casts assume both views carry MarginLayoutParams.
        if (ResourceUtil.isTablet() || ResourceUtil.isUnfolded()) {
            contentView.findViewById<BottomFadingEdgeScrollView>(ViewIds.sv_guide_title)?.run {
                layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = ResourceUtil.getDimensionInt(R.dimen.dialog_margin_top_table)
                }
            }
            contentView.findViewById<COUIButton>(ViewIds.confirm)?.run {
                layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    bottomMargin = ResourceUtil.getDimensionInt(R.dimen.dialog_margin_bottom_table)
                }
            }
        }
    }

    /**
     * Phone layout variant with the same selection logic but no animations, description text or
     * title colors, so its option clicks update only the flag, the radio buttons and the jump
     * link.
     */
    private fun initViewForCompatLandScape(contentView: View) {
        val confirm = contentView.findViewById<COUIButton>(ViewIds.confirm)
        val rbFloatBar = contentView.requireViewById<RadioButton>(ViewIds.rb_float_bar)
        val rbGesture = contentView.requireViewById<RadioButton>(ViewIds.rb_gesture)
        val tvGestureJump = contentView.requireViewById<TextView>(ViewIds.tv_gesture_jump)
        contentView.findViewById<RelativeLayout>(ViewIds.rl_float_bar)?.setOnClickListener {
            isGestureChecked = false
            rbFloatBar.isChecked = true
            rbGesture.isChecked = false
            tvGestureJump.visibility = View.INVISIBLE
        }

        contentView.findViewById<RelativeLayout>(ViewIds.rl_gesture)?.setOnClickListener {
            isGestureChecked = true
            rbFloatBar.isChecked = false
            rbGesture.isChecked = true
            tvGestureJump.visibility = View.VISIBLE
        }
        initGestureJumpListener(tvGestureJump)
        initConfirmListener(confirm)
        initChecked(rbFloatBar, rbGesture, tvGestureJump)
        TextStyleUtil.applyTitleStyle(contentView.requireViewById(ViewIds.tv_guide_title))
        TextStyleUtil.applyCaptionStyle(contentView.requireViewById(ViewIds.tv_float_bar_title))
        TextStyleUtil.applyCaptionStyle(contentView.requireViewById(ViewIds.tv_float_bar_desc))
        TextStyleUtil.applyCaptionStyle(contentView.requireViewById(ViewIds.tv_gesture_title))
        TextStyleUtil.applyCaptionStyle(contentView.requireViewById(ViewIds.tv_gesture_desc))
    }

    /**
     * Closes the tutorial from outside. Except on an orientation change, window animations are set
     * to 0 first so the dialog goes without its exit animation. It checks alertDialog before
     * bottomSheetDialog and returns true if a showing dialog was dismissed, or false when neither
     * is showing.
     */
    fun removeShowingDialog(isOrientationChanged: Boolean = false): Boolean {
        if (!isOrientationChanged) {
            alertDialog?.window?.setWindowAnimations(0)
            bottomSheetDialog?.window?.setWindowAnimations(0)
        }
        return if (alertDialog?.isShowing == true) {
            alertDialog?.dismiss()
            alertDialog = null
            true
        } else if (bottomSheetDialog?.isShowing == true) {
            bottomSheetDialog?.dismiss()
            bottomSheetDialog = null
            true
        } else {
            false
        }
    }

    /**
     * Description text follows the selection; it is called at setup and on every option click in
     * the full layout.
     */
    private fun setGuideDesc(tvGuideDesc: TextView) {
        if (isGestureChecked) {
            tvGuideDesc.text = ResourceUtil.getStringRes(StringIds.sidebar_gesture_slide_tips)
        } else {
            tvGuideDesc.text = ResourceUtil.getStringRes(StringIds.sidebar_floatbar_slide_tips)
        }
    }

    /**
     * Does nothing on the phone layout. Otherwise the selected option's title gets
     * couiColorLabelTheme and the other gets couiColorLabelTertiary.
     */
    private fun setTitleColor(tvTitleFloatBar: TextView?, tvTitleGesture: TextView?) {
        if (ResourceUtil.isPhoneLayout()) {
            return
        }
        if (isGestureChecked) {
            tvTitleFloatBar?.setTextColor(
                ThemeColorUtil.getAttrColor(
                    App.sContext, R.attr.couiColorLabelTertiary
                )
            )
            tvTitleGesture?.setTextColor(
                ThemeColorUtil.getAttrColor(
                    App.sContext, R.attr.couiColorLabelTheme
                )
            )
        } else {
            tvTitleFloatBar?.setTextColor(
                ThemeColorUtil.getAttrColor(
                    App.sContext, R.attr.couiColorLabelTheme
                )
            )
            tvTitleGesture?.setTextColor(
                ThemeColorUtil.getAttrColor(
                    App.sContext, R.attr.couiColorLabelTertiary
                )
            )
        }
    }

    /**
     * Inflates a fresh content view on every call. It reuses a held dialog if there is one;
     * otherwise it creates one with that view and registers the show and dismiss listeners. Layout
     * choice checks phone layout first, then tablet, then unfolded, then the default, while the
     * host choice depends only on tablet or unfolded.
     */
    private fun showDialog() {
        var contentView: View? = null
        if (ResourceUtil.isPhoneLayout()) {
            contentView = LayoutInflater.from(App.getInstance().dialogContext)
                .inflate(R.layout.coloros_ep_diglog_gesture_guide_view_land, null).also {
                    initViewForCompatLandScape(it)
                }
        } else {
            val layoutRes = when {
                ResourceUtil.isTablet() -> {
                    R.layout.coloros_ep_diglog_gesture_guide_view_tablet
                }

                ResourceUtil.isUnfolded() -> {
                    R.layout.coloros_ep_diglog_gesture_guide_view_fold
                }

                else -> {
                    R.layout.coloros_ep_diglog_gesture_guide_view
                }
            }
            contentView =
                LayoutInflater.from(App.getInstance().dialogContext).inflate(layoutRes, null)
                    .also { initView(it) }
        }
        if (ResourceUtil.isTablet() || ResourceUtil.isUnfolded()) {
            if (bottomSheetDialog == null) {
                COUIBottomSheetDialog(
                    App.getInstance().dialogContext, R.style.DefaultBottomSheetDialog
                ).also {
                    // The sheet cannot be dragged and its drag handle is hidden.
                    it.behavior.setDraggable(false)
                    bottomSheetDialog = it
                    it.setContentView(contentView)
                    it.dragableLinearLayout?.dragView?.visibility = View.GONE
                    // system-level window type for the tutorial dialog
                    it.window?.setType(2314)
                    initTutorialDialogListener(it)
                }
            }
            bottomSheetDialog?.show()
        } else {
            if (alertDialog == null) {
                AlertDialogBuilder(App.getInstance().dialogContext).apply {
                    setView(contentView)
                    // system-level window type for the tutorial dialog
                    setWindowType(2314)
                    BlurUtil.applyDialogBlur(this)
                }.create().also {
                    alertDialog = it
                    initTutorialDialogListener(it)
                }
            }
            alertDialog?.show()
        }
    }

    /**
     * Shows the tutorial only when isTutorialDialogWillShow allows it, and returns whether it did.
     * isSettingJumpClicked is cleared after showDialog so that initChecked, inside that call,
     * still preselects gesture after a return from settings.
     */
    fun checkAndShowGestureTutorial(): Boolean {
        if (isTutorialDialogWillShow()) {
            showDialog()
            isSettingJumpClicked = false
            return true
        }
        return false
    }

    /**
     * True if either host dialog is on screen.
     */
    fun isShowing(): Boolean {
        return (bottomSheetDialog?.isShowing == true) || (alertDialog?.isShowing == true)
    }

    /**
     * Three gates in order: the gesture feature must be supported, the tutorial flag must not be
     * 0, and the gesture setting must still be -1. For example, a confirm on float bar stores the
     * setting 0 and the flag 0, so the second gate returns false on the next check.
     */
    fun isTutorialDialogWillShow(): Boolean {
        if (!CalvoVoFeatureOption.IS_SYSTEM_UI_GESTURE_SUPPORT) {
            DebugLog.d(TAG, "isTutorialDialogWillShow return case systemui gesture not support")
            return false
        }

        if (CalvoVoSettingsValueProxy.getGestureTutorial(App.sContext) == 0) {
            DebugLog.d(TAG, "isTutorialDialogWillShow return case gestureTutorial disable")
            return false
        }

        if (CalvoVoSettingsValueProxy.getSystemUiSlideGestureEnable(App.sContext) != -1) {
            DebugLog.d(TAG, "isTutorialDialogWillShow return case has selected")
            return false
        }

        DebugLog.d(TAG, "isTutorialDialogWillShow return true")
        return true
    }

    /**
     * Shows the tutorial without the settings gates and skips only when one is already showing.
     * Here the stored gesture setting may be 0, which initChecked turns into a float bar
     * preselection.
     */
    fun showGestureTutorial() {
        if (isShowing()) {
            DebugLog.d(TAG, "showGestureTutorial return for guide showing")
            return
        }
        showDialog()
        isSettingJumpClicked = false
    }

}
