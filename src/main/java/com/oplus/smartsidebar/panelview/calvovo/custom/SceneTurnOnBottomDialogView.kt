/*
 * Runs a two-step opt-in flow: a bottom sheet tutorial with an animation, whose confirm button
 * leads to a centered dialog asking for a networking declaration, and whose cancel button turns
 * the dynamic overlay off and closes the ask panel. The object holds at most one sheet and one
 * center dialog in its fields, and their dismiss listeners clear those fields. Both are built on
 * App.sContext rather than an activity and are given the same explicit window type. Other callers
 * can check whether either one is visible or dismiss it.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import com.oplus.smartsidebar.panelview.calvovo.utils.DeviceStateHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.WindowViewHelper
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.coloros.common.App
import com.coloros.common.utils.AppStateUtils
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.smartsidebar.R
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.oplus.anim.EffectiveAnimationView
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.utils.AlertDialogBuilder

object SceneTurnOnBottomDialogView {
    private const val TAG = "SceneTurnOnBottomDialogView"

    private const val HIDE_BAR_TUTORIAL_SCALE = 0.32f
    private const val HIDE_BAR_TUTORIAL_LAND_SCALE = 0.22f
    private var mBottomDialog: COUIBottomSheetDialog? = null
    private var mCenterDialog: AlertDialog? = null

    /**
     * True while either the tutorial sheet or the network dialog is on screen.
     */
    fun isShowAnyDialog(): Boolean {
        return mBottomDialog?.isShowing == true || mCenterDialog?.isShowing == true
    }

    /**
     * Returns whether the center dialog was showing, dismissing it only in that case; its dismiss
     * listener then clears mCenterDialog.
     */
    fun removeShowingConfirmDialog(): Boolean {
        return (mCenterDialog?.isShowing == true).apply {
            if (this) {
                mCenterDialog?.dismiss()
                mBottomDialog = null
            }
        }
    }

    /**
     * Returns whether the sheet was showing; when it was, the field is cleared directly, so a new
     * tutorial can be shown right away.
     */
    fun removeShowingTutorialDialog(): Boolean {
        return (mBottomDialog?.isShowing == true).apply {
            if (this) {
                mBottomDialog?.m0(false)
                mBottomDialog = null
            }
        }
    }

    /**
     * Confirming stores the networking declaration as 1 and asks the panel to subscribe to the
     * scene list; rejecting only closes the dialog.
     */
    fun showNetworkAskDialog() {
        val builder = AlertDialogBuilder(App.sContext)
        builder.setTitle(R.string.scene_guide_dialog_title)
        builder.setMessage(R.string.scene_guide_dialog_description)
        builder.setPositiveButton(
            R.string.scene_guide_dialog_confirm
        ) { dialog: DialogInterface, _: Int ->
            dialog.dismiss()
            CalvoVoSettingsValueProxy.setNetworkingDeclaration(App.sContext, 1)
            ViewDataHandlerImpl.mPanelMainView?.mPanel?.subscribeSceneList()
        }
        builder.setNegativeButton(
            R.string.scene_guide_dialog_reject
        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        // Clears the reference on any dismissal, so isShowAnyDialog stays accurate.
        builder.setOnDismissListener { mCenterDialog = null }
        mCenterDialog = builder.create()
        mCenterDialog?.window?.setType(2314)
        mCenterDialog?.show()
    }

    fun showTutorialDialog() {
        // Only one sheet at a time; the field is reset by the sheet's dismiss listener or by
        // removeShowingTutorialDialog.
        if (mBottomDialog != null) {
            return
        }
        mBottomDialog = COUIBottomSheetDialog(App.sContext, R.style.DefaultBottomSheetDialog)
        // Only on a flip device that is not open, r1 is given 70% of the screen height, for
        // example 1920 becomes 1344.
        if (CommonFeatureOption.isFlipDevice() && !DeviceStateHelper.isFlipDeviceOpen()) {
            mBottomDialog?.r1((WindowViewHelper.getScreenHeight() * 0.7).toInt())
        }
        mBottomDialog?.setCanceledOnTouchOutside(false)
        // Folded or split-screen devices get the non-landscape layout; the same test later picks
        // the animation scale of 0.32 instead of 0.22.
        val layoutRes: Int = if (DeviceStateHelper.isFolded() || DeviceStateHelper.isSplitScreen()) {
            R.layout.coloros_ep_hide_bar_tutorial_animation_view
        } else {
            R.layout.coloros_ep_hide_bar_tutorial_animation_view_land
        }
        val contentView = LayoutInflater.from(App.sContext).inflate(layoutRes, null)
        val guideAnimationView: EffectiveAnimationView = contentView.findViewById(R.id.color_ep_guide_animation)
        // Keeps system force-dark from recoloring the content, since a night variant of the
        // animation is chosen separately.
        contentView.isForceDarkAllowed = false
        // Tablets use the sw700 animation assets, and night mode selects the night variant in both
        // cases.
        if (DeviceStateHelper.isTablet()) {
            guideAnimationView.setAnimation(
                if (AppStateUtils.getInstance().isNightMode)
                    "coloros_ep_setting_dynamic_night_sw700.json" else
                    "coloros_ep_setting_dynamic_sw700.json"
            )
        } else {
            guideAnimationView.setAnimation(
                if (AppStateUtils.getInstance().isNightMode)
                    "coloros_ep_setting_dynamic_night.json" else
                    "coloros_ep_setting_dynamic.json"
            )
        }
        guideAnimationView.scale =
            if (DeviceStateHelper.isFolded() || DeviceStateHelper.isSplitScreen()) {
                HIDE_BAR_TUTORIAL_SCALE
            } else {
                HIDE_BAR_TUTORIAL_LAND_SCALE
            }
        val guideTitle: TextView? = contentView.findViewById(R.id.color_ep_guide_title)
        guideTitle?.text = App.sContext.getString(R.string.scene_guide_page_title)
        val guideDesc: TextView? = contentView.findViewById(R.id.color_ep_guide_desc)
        guideDesc?.text =
            App.sContext.getString(R.string.coloros_ep_settings_floatbar_dynamic_function_detail_OS13)
        val confirmBtn: Button? = contentView.findViewById<COUIButton>(R.id.confirm)
        confirmBtn?.text = App.sContext.getString(R.string.scene_guide_page_confirm)
        val cancelBtn: Button? = contentView.findViewById<COUIButton>(R.id.cancel)
        cancelBtn?.text = App.sContext.getString(R.string.scene_guide_page_reject)
        // The sheet cannot be dragged closed and cancel-on-outside-touch is off, so the two
        // buttons are the intended way out.
        mBottomDialog?.behavior?.isDraggable = false
        mBottomDialog?.setContentView(contentView)
        mBottomDialog?.z0()?.dragView?.visibility = View.GONE
        mBottomDialog?.window?.setType(2314)

        // Dismissing fires the listener that clears mBottomDialog before the network dialog is
        // opened.
        contentView.findViewById<COUIButton>(R.id.confirm).setOnClickListener {
            mBottomDialog?.dismiss()
            showNetworkAskDialog()
        }
        contentView.findViewById<COUIButton>(R.id.cancel)?.
        setOnClickListener {
            // Declining stores 0 for the overlay dynamic setting, closes the scene ask panel and
            // then dismisses the sheet.
            CalvoVoSettingsValueProxy.setOverlayShowDynamic(App.sContext, 0)
            ViewDataHandlerImpl.mPanelMainView?.mPanel?.closeSceneAskPanel()
            mBottomDialog?.dismiss()
        }
        // Clearing the reference lets the next showTutorialDialog build a fresh sheet.
        mBottomDialog?.setOnDismissListener {
            mBottomDialog = null
        }
        mBottomDialog?.show()
    }
}
