/*
 * Shows the scene setup flow as dialogs in a set window type, using the application context. A
 * bottom-sheet tutorial with an animation comes first. Confirming it opens a centered consent
 * dialog that records networking consent and reloads scene data; rejecting it turns off the
 * dynamic overlay setting and closes the ask panel. The object keeps both dialogs in shared fields
 * so callers can check or dismiss them. The tutorial's dismiss listener clears its field, and
 * showTutorialDialog does nothing while that field is set.
 */
package com.oplus.view.dialogview

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.coloros.common.App
import com.coloros.common.utils.AppStateUtils
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.smartsidebar.R
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.oplus.anim.EffectiveAnimationView
import com.oplus.view.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.view.utils.ResourceUtil
import dialog.DialogBuilder

/**
 * scene turn on bottom dialog view
 */
object SceneTurnOnBottomDialogView {
    private const val TAG = "SceneTurnOnBottomDialogView"
    /**
     * Animation scale in compat-portrait mode; 111 holds the scale for every other orientation.
     */
    private const val HIDE_BAR_TUTORIAL_SCALE = 0.32f
    private const val HIDE_BAR_TUTORIAL_LAND_SCALE = 0.22f

    /**
     * Non-null from showTutorialDialog until the sheet is dismissed or removed.
     */
    private var mBottomDialog: COUIBottomSheetDialog? = null
    private var mCenterDialog: AlertDialog? = null

    /**
     * is dialog showing
     */
    fun isShowAnyDialog(): Boolean {
        // True if either the tutorial sheet or the consent dialog is visible.
        return mBottomDialog?.isShowing == true || mCenterDialog?.isShowing == true
    }

    /**
     * remove dialog if is showing
     *
     * @return true means removed
     */
    fun removeShowingConfirmDialog(): Boolean {
        var cleared = false
        // Acts only while the consent dialog is visible; otherwise it returns false and changes
        // nothing.
        if (mCenterDialog?.isShowing == true) {
            mCenterDialog?.dismiss()
            mBottomDialog = null
            cleared = true
        }
        return cleared
    }

    /**
     * remove dialog if is showing
     *
     * @return true means removed
     */
    fun removeShowingTutorialDialog(): Boolean {
        var cleared = false
        if (mBottomDialog?.isShowing == true) {
            mBottomDialog?.dismiss(false)
            // Cleared here as well as in the dismiss listener, so showTutorialDialog can run again
            // right away.
            mBottomDialog = null
            cleared = true
        }
        return cleared
    }

    /**
     * show network ask dialog
     */
    fun showNetworkAskDialog() {
        val builder: DialogBuilder = DialogBuilder(App.sContext)
        builder.setTitle(R.string.scene_guide_dialog_title)
            .setMessage(R.string.scene_guide_dialog_description)
            .setPositiveButton(R.string.scene_guide_dialog_confirm) { dialog, _ ->
                run {
                    dialog.dismiss()
                    // Stores 1 as the networking declaration, then asks the panel to load scene
                    // data; nothing is reloaded if no panel view exists.
                    CalvoVoSettingsValueProxy.setNetworkingDeclaration(App.sContext, 1)
                    ViewDataHandlerImpl.mPanelMainView?.mPanel?.loadSceneData()
                }
            }.setNegativeButton(R.string.scene_guide_dialog_reject) { dialog, _ ->
                dialog.dismiss()
            }

        // Each call builds a new dialog and overwrites the stored reference.
        mCenterDialog = builder.create()
        mCenterDialog?.window?.setType(2314)
        mCenterDialog?.show()
    }

    /**
     * show tutorial dialog
     */
    fun showTutorialDialog() {
        // Stops a second tutorial from stacking on one that is still open.
        if (mBottomDialog != null) return
        mBottomDialog = COUIBottomSheetDialog(App.sContext, R.style.DefaultBottomSheetDialog).apply {
            setCanceledOnTouchOutside(false)
        }

        //show scene tutorial dialog
        val layoutId = if (
            ResourceUtil.isCompatPortrait() ||
            ResourceUtil.isHoverMode()
        ) {
            // Compat-portrait and hover mode both use the portrait layout; every other state uses
            // the landscape layout.
            R.layout.coloros_ep_hide_bar_tutorial_animation_view
        } else {
            R.layout.coloros_ep_hide_bar_tutorial_animation_view_land
        }
        val mRootView = LayoutInflater.from(App.sContext)
            .inflate(layoutId, null)
        val tutorialAnim = mRootView.findViewById<View>(R.id.color_ep_guide_animation)
                as EffectiveAnimationView
        // Force dark is off, so the night-mode check below alone chooses the dark artwork.
        mRootView.isForceDarkAllowed = false
        // Four assets in all: tablets get the sw700 files, and each size has a day and a night
        // file.
        if (ResourceUtil.isTablet()) {
            tutorialAnim.setAnimation(
                if (AppStateUtils.getInstance().isNightMode)
                    "coloros_ep_setting_dynamic_night_sw700.json"
                else
                    "coloros_ep_setting_dynamic_sw700.json"
            )
        } else {
            tutorialAnim.setAnimation(
                if (AppStateUtils.getInstance().isNightMode)
                    "coloros_ep_setting_dynamic_night.json"
                else
                    "coloros_ep_setting_dynamic.json"
            )
        }
        // The scale checks only compat-portrait, so hover mode in landscape gets the portrait
        // layout with the 0.22 scale.
        tutorialAnim.scale =
            if (ResourceUtil.isCompatPortrait())
                HIDE_BAR_TUTORIAL_SCALE
            else
                HIDE_BAR_TUTORIAL_LAND_SCALE
        mRootView.findViewById<TextView?>(R.id.color_ep_guide_title)?.text =
            App.sContext.getString(R.string.scene_guide_page_title)

        mRootView.findViewById<TextView?>(R.id.color_ep_guide_desc)?.text =
            App.sContext
                .getString(R.string.coloros_ep_settings_floatbar_dynamic_function_detail_OS13)
        mRootView.findViewById<COUIButton?>(R.id.confirm)?.text =
            App.sContext.getString(R.string.scene_guide_page_confirm)
        mRootView.findViewById<COUIButton?>(R.id.cancel)?.text =
            App.sContext.getString(R.string.scene_guide_page_reject)

        // With dragging off, the drag handle hidden and outside taps ignored, the user can't drag
        // the sheet or tap outside to close it.
        mBottomDialog?.behavior?.setDraggable(false)
        mBottomDialog?.setContentView(mRootView)
        mBottomDialog?.dragableLinearLayout?.dragView?.
            visibility = View.GONE
        mBottomDialog?.window?.setType(
            2314
        )
        // Dismissing fires the listener that clears mBottomDialog, and the consent dialog then
        // opens.
        mRootView.findViewById<COUIButton>(R.id.confirm).setOnClickListener {
            mBottomDialog?.dismiss()
            showNetworkAskDialog()
        }

        mRootView.findViewById<COUIButton>(R.id.cancel).setOnClickListener {
            // Rejecting writes 0 to the overlay dynamic setting before closing the ask panel and
            // the sheet.
            CalvoVoSettingsValueProxy.setOverlayShowDynamic(
                App.sContext, 0
            )
            ViewDataHandlerImpl.mPanelMainView?.mPanel?.closeSceneAskPanel()
            mBottomDialog?.dismiss()
        }

        // Clearing the field on every dismissal is what lets the tutorial be shown again later.
        mBottomDialog?.setOnDismissListener { mBottomDialog = null }
        mBottomDialog?.show()
    }
}
