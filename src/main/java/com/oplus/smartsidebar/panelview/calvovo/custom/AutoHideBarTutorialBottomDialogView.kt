/*
 * Shows a one-time tutorial dialog that asks whether the side bar should auto-hide or stay
 * permanent, and saves the choice when the dialog closes. checkAndShowBarHidedTutorial checks
 * isTutorialDialogWillShow first, and only then does showDialog inflate a layout and show it. A
 * phone layout gets the compact layout; otherwise the full layout is used. Tablets and unfolded
 * devices get a bottom sheet; other devices get an alert dialog. The singleton keeps the live
 * dialog references and the pending choice in mIsHideChecked; click handlers update that choice.
 * The dismiss listener turns it into the permanent-bar setting and then resets all three fields.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import com.coloros.smartsidebar.R

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog as a
import androidx.constraintlayout.widget.ConstraintLayout


import com.oplus.smartsidebar.utils.AlertDialogBuilder

import com.oplus.smartsidebar.utils.AttrColorUtil

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.TextStyleUtil
import com.oplus.smartsidebar.utils.runSafely

import android.app.Dialog as BaseDialog

/**
 * Tutorial dialog that lets the user choose between an auto-hiding and a permanent side bar.
 */
object AutoHideBarTutorialBottomDialogView {
    private const val TAG = "AutoHideBarTutorialBottomDialogView"
    /**
     * Set only on the tablet or unfolded path of showDialog. It is reused by later calls while
     * non-null, and cleared on dismiss or by removeShowingDialog.
     */
    private var bottomSheetDialog: COUIBottomSheetDialog? = null
    /**
     * Set only on the non-tablet, folded path of showDialog. It follows the same reuse and
     * clearing rules as bottomSheetDialog.
     */
    private var alertDialog: a? = null
    /**
     * Pending choice: true means auto-hide, false means permanent. Null means nothing was
     * recorded, and the dismiss listener treats null the same as permanent.
     */
    private var mIsHideChecked:Boolean? = null

    /**
     * Attached once to each newly created dialog. The show listener sets the tutorial setting to
     * 1. The dismiss listener only acts while that setting is still 1, so the choice is written
     * once per showing.
     */
    private fun initTutorialDialogListener(dialog: BaseDialog?) {
        dialog?.setOnDismissListener {
            // If an earlier dismissal already reset the setting to 0, saving and the panel-state
            // update are skipped. The references below are still cleared.
            if (CalvoVoSettingsValueProxy.getSlideHidedBarTutorial(App.sContext) == 1) {
                // Only an explicit auto-hide choice (true) writes 0 to the permanent setting. Both
                // null and false write 1, so the bar stays permanent.
                when(mIsHideChecked){
                    null -> {
                        CalvoVoSettingsValueProxy.setFloatBarPermanentEnable(App.sContext, 1)
                        StatisticsHelper.onSettingsEvent("permanent", 1)
                    }
                    true -> {
                        CalvoVoSettingsValueProxy.setFloatBarPermanentEnable(App.sContext, 0)
                        StatisticsHelper.onSettingsEvent("permanent", 0)
                    }
                    else -> {
                        CalvoVoSettingsValueProxy.setFloatBarPermanentEnable(App.sContext, 1)
                        StatisticsHelper.onSettingsEvent("permanent", 1)
                    }
                }
                // Resetting to 0 makes isTutorialDialogWillShow return false from now on, so the
                // tutorial is not offered again.
                CalvoVoSettingsValueProxy.setSlideHidedBarTutorial(App.sContext, 0)
                runSafely {
                    // Tells the resident process the panel is no longer shown, reversing the true
                    // sent from the show listener. runSafely wraps the call.
                    ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(SingleStateType.PANEL_SHOW_STATE, false)
                }
                DebugLog.d(TAG,"checkBarHidedTutorial OnDismiss mIsHideChecked:${mIsHideChecked}")
            }
            // Cleared on every dismiss, whether or not a choice was saved, so the next showDialog
            // builds fresh dialogs.
            alertDialog = null
            bottomSheetDialog = null
            mIsHideChecked = null
        }
        dialog?.setOnShowListener {
            DebugLog.d(TAG,"checkBarHidedTutorial OnShow")
            CalvoVoSettingsValueProxy.setSlideHidedBarTutorial(App.sContext, 1)
            runSafely {
                ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(SingleStateType.PANEL_SHOW_STATE, true)
            }
        }
    }

    /**
     * Sets up the full layout. It picks device-specific illustrations, wires the two option rows
     * and the confirm button, and preselects auto-hide. On tablet or unfolded devices it also
     * adjusts margins.
     */
    private fun initView(root: View) {
        // Unlike the other lookups, requireViewById throws if the view is missing, because
        // setGuideDesc needs a non-null TextView.
        val tvGuideDesc = root.requireViewById<TextView>(R.id.tv_guide_desc)
        val confirm = root.findViewById<COUIButton>(R.id.confirm)
        val rb_hide = root.findViewById<RadioButton>(R.id.rb_hide)
        val rb_permanent = root.findViewById<RadioButton>(R.id.rb_permanent)
        val tv_hide_title = root.findViewById<TextView>(R.id.tv_hide_title)
        val tv_permanent_title = root.findViewById<TextView>(R.id.tv_permanent_title)

        val iv_permanent = root.findViewById<ImageView>(R.id.iv_permanent)
        val iv_hide = root.findViewById<ImageView>(R.id.iv_hide)

        // Tablet is checked before unfolded, so a device matching both gets the tablet image. The
        // same order picks hideDrawableId.
        val permanentDrawableId = when {
            ResourceUtil.isTablet() -> R.drawable.guide_setting_bar_permanent_tablet
            ResourceUtil.isUnfolded() -> R.drawable.guide_setting_bar_permanent_fold
            else -> R.drawable.guide_setting_bar_permanent
        }
        iv_permanent?.setImageResource(permanentDrawableId)

        val hideDrawableId = when {
            ResourceUtil.isTablet() -> R.drawable.guide_setting_bar_auto_hide_tablet
            ResourceUtil.isUnfolded() -> R.drawable.guide_setting_bar_auto_hide_fold
            else -> R.drawable.guide_setting_bar_auto_hide
        }
        iv_hide?.setImageResource(hideDrawableId)

        // Choosing auto-hide passes false to both helpers. That shows the auto-hide description
        // and gives the hide title the theme colour.
        root.findViewById<ConstraintLayout>(R.id.cl_hide)?.setOnClickListener {
            mIsHideChecked = true
            rb_hide?.isChecked = true
            rb_permanent?.isChecked = false
            setGuideDesc(tvGuideDesc, false)
            setTitleColor(tv_hide_title, tv_permanent_title, false)
        }
        root.findViewById<ConstraintLayout>(R.id.cl_permanent)?.setOnClickListener {
            mIsHideChecked = false
            rb_hide?.isChecked = false
            rb_permanent?.isChecked = true
            setGuideDesc(tvGuideDesc, true)
            setTitleColor(tv_hide_title, tv_permanent_title, true)
        }
        // Dismisses whichever dialog exists. The dismiss listener then saves mIsHideChecked.
        confirm?.setOnClickListener {
            alertDialog?.dismiss()
            bottomSheetDialog?.dismiss()
        }
        // Auto-hide is the default. If the user confirms without touching anything, the dismiss
        // listener writes 0 to the permanent setting.
        mIsHideChecked = true
        rb_hide?.isChecked = true
        rb_permanent?.isChecked = false
        setTitleColor(tv_hide_title, tv_permanent_title, false)
        setGuideDesc(tvGuideDesc, false)
        root.findViewById<TextView>(R.id.tv_guide_title).let {
            TextStyleUtil.applyTitleStyle(it)
        }
        root.findViewById<TextView>(R.id.tv_guide_desc).let {
            TextStyleUtil.applyCaptionStyle(it)
        }
        root.findViewById<TextView>(R.id.tv_hide_title).let {
            TextStyleUtil.applyCaptionStyle(it)
        }
        root.findViewById<TextView>(R.id.tv_permanent_title).let {
            TextStyleUtil.applyCaptionStyle(it)
        }

        if (ResourceUtil.isTablet() || ResourceUtil.isUnfolded()) {
            root.findViewById<BottomFadingEdgeScrollView>(R.id.sv_guide_title)?.also {
                with(it.layoutParams as ViewGroup.MarginLayoutParams) {
                    topMargin = ResourceUtil.getDimensionInt(R.dimen.dialog_margin_top_table)
                    // Assigning layoutParams back is what makes the changed margin take effect in
                    // layout.
                    it.layoutParams = this
                }
            }
            root.findViewById<COUIButton>(R.id.confirm)?.also {
                with(it.layoutParams as ViewGroup.MarginLayoutParams) {
                    bottomMargin = ResourceUtil.getDimensionInt(R.dimen.dialog_margin_bottom_table)
                    it.layoutParams = this
                }
            }
        }
    }

    /**
     * Compact variant used for the phone layout. It has separate description texts per option, so
     * it changes no guide text or title colours, only the radio state and mIsHideChecked.
     */
    private fun initViewForCompatLandScape(root: View) {
        val confirm = root.findViewById<COUIButton>(R.id.confirm)
        val rb_hide = root.findViewById<RadioButton>(R.id.rb_hide)
        val rb_permanent = root.findViewById<RadioButton>(R.id.rb_permanent)

        root.findViewById<RelativeLayout>(R.id.rl_hide)?.setOnClickListener {
            mIsHideChecked = true
            rb_hide?.isChecked = true
            rb_permanent?.isChecked = false
        }
        root.findViewById<RelativeLayout>(R.id.rl_permanent)?.setOnClickListener {
            mIsHideChecked = false
            rb_hide?.isChecked = false
            rb_permanent?.isChecked = true
        }
        // Only alertDialog is dismissed here. This layout is used for the phone layout, while
        // tablet and unfolded devices use bottomSheetDialog.
        confirm?.setOnClickListener {
            alertDialog?.dismiss()
        }
        // Auto-hide is preselected, the same default as initView.
        mIsHideChecked = true
        rb_hide?.isChecked = true
        rb_permanent?.isChecked = false
        root.findViewById<TextView>(R.id.tv_guide_title).let {
            TextStyleUtil.applyTitleStyle(it)
        }
        root.findViewById<TextView>(R.id.tv_hide_title).let {
            TextStyleUtil.applyCaptionStyle(it)
        }
        root.findViewById<TextView>(R.id.tv_hide_desc).let {
            TextStyleUtil.applyCaptionStyle(it)
        }
        root.findViewById<TextView>(R.id.tv_permanent_title).let {
            TextStyleUtil.applyCaptionStyle(it)
        }
        root.findViewById<TextView>(R.id.tv_permanent_desc).let {
            TextStyleUtil.applyCaptionStyle(it)
        }
    }

    /**
     * Closes a showing tutorial dialog and returns whether one was showing. The alert dialog is
     * checked before the bottom sheet, and only the first one found showing is dismissed.
     */
    fun removeShowingDialog(isCallDestroy: Boolean = false): Boolean {
        if (!isCallDestroy) {
            // Unless called during destroy, the window animation is removed so the dialog
            // disappears at once.
            alertDialog?.window?.setWindowAnimations(0)
            bottomSheetDialog?.window?.setWindowAnimations(0)
        }
        return when {
            alertDialog?.isShowing == true -> {
                alertDialog?.dismiss()
                alertDialog = null
                true
            }
            bottomSheetDialog?.isShowing == true -> {
                bottomSheetDialog?.dismiss()
                bottomSheetDialog = null
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Option click shared by [DialogOptionClickListener]: [hideRadio] is the auto-hide option and
     * [permanentRadio] the permanent one; the clicked [view] decides which becomes checked.
     * [hideTitle] and [permanentTitle] are recoloured and [guideDesc] shows the matching text.
     */
    @JvmStatic
    fun selectHideOption(
        hideRadio: RadioButton?, permanentRadio: RadioButton?, hideTitle: TextView?,
        permanentTitle: TextView?, guideDesc: TextView?, view: View?
    ) {
        // The view counts as the hide option if it is hideRadio itself or has the hide row or
        // radio id. Anything else, including a null view, selects permanent. For example, a view
        // with id cl_permanent gives hide = false, so permanentRadio is checked and the permanent
        // description is shown.
        val hide = view === hideRadio || view?.id == R.id.cl_hide || view?.id == R.id.rl_hide || view?.id == R.id.rb_hide
        mIsHideChecked = hide
        hideRadio?.isChecked = hide
        permanentRadio?.isChecked = !hide
        // The helpers take the inverted flag: true means permanent is selected, which matches what
        // the row click handlers in initView pass.
        guideDesc?.let { setGuideDesc(it, !hide) }
        setTitleColor(hideTitle, permanentTitle, !hide)
    }

    /**
     * The flag is named isHideChecked, but true shows the permanent description and false shows
     * the auto-hide description. Callers pass true when the permanent option is selected.
     */
    private fun setGuideDesc(guideDesc: TextView, isHideChecked: Boolean){
        if (isHideChecked) {
            guideDesc.setText(ResourceUtil.getStringRes(R.string.sidebar_diglog_permanent_desc))
        } else {
            guideDesc.setText(ResourceUtil.getStringRes(R.string.sidebar_diglog_auto_hide_desc))
        }
    }

    /**
     * Whichever option is selected gets couiColorLabelTheme and the other gets
     * couiColorLabelTertiary. For example, true gives the permanent title the theme colour.
     */
    private fun setTitleColor(tvHideTitle: TextView?, tvPermanentTitle: TextView?, isHideChecked: Boolean){
        // The phone layout keeps its default title colours.
        if (ResourceUtil.isPhoneLayout()) {
            return
        }
        if (isHideChecked) {
            tvHideTitle?.setTextColor(AttrColorUtil.getAttrColor(App.sContext, R.attr.couiColorLabelTertiary))
            tvPermanentTitle?.setTextColor(AttrColorUtil.getAttrColor(App.sContext, R.attr.couiColorLabelTheme))
        } else {
            tvHideTitle?.setTextColor(AttrColorUtil.getAttrColor(App.sContext, R.attr.couiColorLabelTheme))
            tvPermanentTitle?.setTextColor(AttrColorUtil.getAttrColor(App.sContext, R.attr.couiColorLabelTertiary))
        }
    }

    @SuppressLint("InflateParams")
    private fun showDialog() {
        // A new root view is inflated on every call, but it is only used as content when a new
        // dialog is created below.
        val rootView =  if (ResourceUtil.isPhoneLayout()) {
            LayoutInflater.from(App.getInstance().dialogContext).inflate(R.layout.coloros_ep_diglog_hide_hint_view_land, null).apply {
                initViewForCompatLandScape(this)
            }
        } else {
            LayoutInflater.from(App.getInstance().dialogContext).inflate(R.layout.coloros_ep_diglog_hide_hint_view, null).apply {
                initView(this)
            }
        }
        if (ResourceUtil.isTablet() || ResourceUtil.isUnfolded()) {
            // The bottom sheet is built once and reused while the reference is non-null. Dragging
            // and the drag handle are turned off, so the sheet can only close through its dismiss
            // paths.
            if (bottomSheetDialog == null) {
                bottomSheetDialog = COUIBottomSheetDialog(App.getInstance().dialogContext, R.style.DefaultBottomSheetDialog)
                bottomSheetDialog?.also { dialog ->
                    dialog.behavior.isDraggable = false
                    dialog.setContentView(rootView)
                    dialog.dragableLinearLayout?.dragView?.apply {
                        visibility = View.GONE
                    }
                    dialog.window?.apply {
                        // Uses the same window type value as the alert dialog path below.
                        setType(2314)
                    }
                    // Listeners are attached only when the dialog is created. A reused dialog
                    // keeps its original listeners.
                    initTutorialDialogListener(dialog)
                }
            }
            bottomSheetDialog?.show()
        } else {
            if (alertDialog == null) {
                val builder = AlertDialogBuilder(App.getInstance().dialogContext)
                builder.apply {
                    setView(rootView)
                    setWindowType(2314)
                }
                // Blur is applied to the builder before create(), so the built dialog gets it.
                BlurUtil.applyDialogBlur(builder)
                alertDialog = builder.create()
                initTutorialDialogListener(alertDialog)
            }
            alertDialog?.show()
        }
    }

    /**
     * Returns true only when the checks pass and showDialog ran.
     */
    fun checkAndShowBarHidedTutorial(): Boolean {
        return if (isTutorialDialogWillShow()) {
            showDialog()
            true
        } else {
            false
        }
    }

    /**
     * True if either dialog reference is non-null and showing.
     */
    fun isShowing() = (bottomSheetDialog?.isShowing == true) || (alertDialog?.isShowing == true)

    /**
     * Checks run in order, and the first failure returns false. The first check needs the tutorial
     * setting to be non-zero. The next two failures also write 0, so they turn the tutorial off
     * for good. The global-input check returns false without writing, so later calls check again.
     */
    fun isTutorialDialogWillShow(): Boolean {
        // Reads 0 once the tutorial has been completed or turned off by an earlier check.
        if (CalvoVoSettingsValueProxy.getSlideHidedBarTutorial(App.sContext) == 0) {
            DebugLog.d(TAG,"isTutorialDialogWillShow return case slideHidedBarTutorial disable")
            return false
        }

        // Devices outside the isOppoASeriesPhone check have the tutorial turned off permanently.
        if (!CalvoVoUtils.isOppoASeriesPhone()) {
            CalvoVoSettingsValueProxy.setSlideHidedBarTutorial(App.sContext, 0)
            DebugLog.d(TAG,"isTutorialDialogWillShow return case isOppoASeriesPhone")
            return false
        }

        if (CalvoVoSettingsValueProxy.isSystemUiSlideGestureEnable(App.sContext)) {
            CalvoVoSettingsValueProxy.setSlideHidedBarTutorial(App.sContext, 0)
            DebugLog.d(TAG,"isTutorialDialogWillShow return case has selected gesture")
            return false
        }

        if (!CalvoVoFeatureOption.IS_GLOBAL_INPUT_SUPPORTED) {
            DebugLog.d(TAG,"isTutorialDialogWillShow return case sidebarGesturesRegion not available")
            return false
        }

        DebugLog.d(TAG,"isTutorialDialogWillShow return true")
        return true
    }
}
