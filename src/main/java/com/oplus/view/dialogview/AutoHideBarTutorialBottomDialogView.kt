/*
 * Shows a bottom-sheet tutorial with an animation about hiding the bar and, when it closes, writes
 * the user's choice to the float-bar permanent-enable setting. checkBarHidedTutorial is the entry
 * point: it checks the tutorial setting, input area availability, the scene dialogs and the
 * network declaration status, then builds a fresh dialog through initTutorialDialog and shows it.
 * The show and dismiss listeners move the tutorial setting from -1 (not shown) to 1 (showing) to 0
 * (done), and they report the panel show state to the resident process handler. The dialog
 * reference and the confirm flag are state shared across the whole object.
 */
package com.oplus.view.dialogview

import android.view.LayoutInflater
import android.view.View
import com.coloros.common.App
import com.coloros.common.utils.AppStateUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.coloros.smartsidebar.R
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.oplus.anim.EffectiveAnimationView
import com.oplus.resident.models.aidl.SingleStateType
import com.oplus.view.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.view.utils.ResourceUtil
import helpers.InputAreaManager
import helpers.runDelayed
import res.ButtonIds

/**
 * 滑出贴边隐藏底边栏 底部弹窗教程页面
 */
object AutoHideBarTutorialBottomDialogView {
    private const val TAG = "AutoHideBarTutorialBottomDialogView"

    /**
     * Animation scale for the portrait layout; the landscape layout uses 0.22 instead, picked by
     * the same isCompatPortrait check that picks the layout.
     */
    private const val HIDE_BAR_TUTORIAL_SCALE = 0.32f
    private const val HIDE_BAR_TUTORIAL_LAND_SCALE = 0.22f

    /**
     * Holds the one dialog instance. It is cleared on dismiss, removal or rebuild, so the next
     * successful check builds a new one.
     */
    private var mBarHidedTutorialDialog: COUIBottomSheetDialog? = null
    private var oldVersionHideBarEnable = false

    /**
     * Replaces mBarHidedTutorialDialog with a newly built dialog and resets the confirm flag, so a
     * choice made in an earlier dialog never carries over.
     */
    private fun initTutorialDialog() {
        oldVersionHideBarEnable = false
        val context = App.sContext
        mBarHidedTutorialDialog = COUIBottomSheetDialog(
            context,
            R.style.DefaultBottomSheetDialog
        )
        // Outside touches do not close the sheet, so it normally closes through its buttons or the
        // dismiss calls below.
        mBarHidedTutorialDialog?.setCanceledOnTouchOutside(false)

        val layoutId = if (ResourceUtil.isCompatPortrait()) {
            R.layout.coloros_ep_hide_bar_tutorial_animation_view
        } else {
            R.layout.coloros_ep_hide_bar_tutorial_animation_view_land
        }
        // Inflated without a parent because setContentView attaches it below.
        val contentView: View = LayoutInflater.from(App.sContext).inflate(layoutId, null)
        val tutorialAnimationView =
            contentView.findViewById<EffectiveAnimationView>(R.id.color_ep_guide_animation)
        contentView.isForceDarkAllowed = false
        // Tablets get the sw700 animation files; in both cases the dark or light variant follows
        // the current night mode.
        if (ResourceUtil.isTablet()) {
            tutorialAnimationView.setAnimation(
                if (AppStateUtils.getInstance().isNightMode) "hide_bar_tutorial_dark_sw700.json" else "hide_bar_tutorial_light_sw700.json"
            )
        } else {
            tutorialAnimationView.setAnimation(
                if (AppStateUtils.getInstance().isNightMode) "hide_bar_tutorial_dark.json" else "hide_bar_tutorial_light.json"
            )
        }
        tutorialAnimationView.scale =
            if (ResourceUtil.isCompatPortrait()) HIDE_BAR_TUTORIAL_SCALE else HIDE_BAR_TUTORIAL_LAND_SCALE
        // Dragging is turned off and the drag view is hidden, so the sheet cannot be swiped away.
        mBarHidedTutorialDialog?.behavior?.isDraggable = false;
        mBarHidedTutorialDialog?.setContentView(contentView)
        mBarHidedTutorialDialog?.dragableLinearLayout?.dragView?.visibility = View.GONE
        // Window type 2314 is not a public WindowManager constant
        mBarHidedTutorialDialog?.window?.setType(2314)

        // New users get a single acknowledge button that only dismisses. Other users get confirm
        // and cancel, and only confirm sets oldVersionHideBarEnable.
        if (CalvoVoUtils.isOS13NewUser()) {
            contentView.findViewById<COUIButton>(ButtonIds.confirm)
                .setText(App.sContext.getString(R.string.coloros_ep_guide_known_button))
            contentView.findViewById<COUIButton>(ButtonIds.confirm).setOnClickListener {
                mBarHidedTutorialDialog?.dismiss()
            }
            contentView.findViewById<COUIButton>(ButtonIds.cancel).visibility = View.GONE
        } else {
            contentView.findViewById<COUIButton>(ButtonIds.confirm).setText(
                App.sContext.getString(R.string.coloros_ep_guide_auto_hide_confirm)
            )
            contentView.findViewById<COUIButton>(ButtonIds.confirm).setOnClickListener {
                oldVersionHideBarEnable = true
                mBarHidedTutorialDialog?.dismiss()
            }

            contentView.findViewById<COUIButton>(ButtonIds.cancel).visibility = View.VISIBLE
            contentView.findViewById<COUIButton>(ButtonIds.cancel).setOnClickListener {
                mBarHidedTutorialDialog?.dismiss()
            }
        }
        initTutorialDialogListener()
    }

    private fun initTutorialDialogListener() {
        // The settings work runs only when the tutorial value is 1, which the show listener
        // writes. A dismissal after the value has been reset to -1 or 0 leaves the float-bar
        // setting untouched.
        mBarHidedTutorialDialog?.setOnDismissListener {
            if (CalvoVoSettingsValueProxy.getSlideHidedBarTutorial(App.sContext) == 1) {
                if (CalvoVoUtils.isOS13NewUser()) {
                    DebugLog.d(TAG, "checkBarHidedTutorial OnDismiss isOS13NewUser")
                    // New users always get permanent-enable 0, because their only button just
                    // dismisses.
                    CalvoVoSettingsValueProxy.setFloatBarPermanentEnable(
                        App.sContext, 0
                    )
                } else {
                    // This flag is set only by the confirm button in the older-user layout.
                    // It is reset to false each time the dialog is built.
                    if (oldVersionHideBarEnable) {
                        // Confirm writes 0 and records the fullscreen-hide statistic; cancel or
                        // any other dismissal path writes 1.
                        CalvoVoSettingsValueProxy.setFloatBarPermanentEnable(
                            App.sContext, 0
                        )
                        StatisticsHelper.onSettingsEvent(
                            "float_bar_fullscreen_hide",
                            0
                        )
                    } else {
                        CalvoVoSettingsValueProxy.setFloatBarPermanentEnable(
                            App.sContext, 1
                        )
                    }
                }
                // Marks the tutorial as done, so checkBarHidedTutorial returns false on later
                // calls until showTutorialForRebuild writes -1.
                CalvoVoSettingsValueProxy.setSlideHidedBarTutorial(
                    App.sContext, 0
                )
                // Posted through runDelayed to tell the resident process the panel is no longer
                // shown; if the handler is null, nothing is sent.
                runDelayed {
                    ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(
                        SingleStateType.PANEL_SHOW_STATE, false
                    )
                }
                DebugLog.d(
                    TAG, "checkBarHidedTutorial OnDismiss oldVersionHideBarEnable:$oldVersionHideBarEnable"
                )
            }
            // Clears the reference only if it still points to this dialog, so the dismissal of an
            // older dialog cannot drop a newer one built by a later check.
            if (mBarHidedTutorialDialog === it) {
                mBarHidedTutorialDialog = null
            }
        }

        // Writing 1 here is what enables the dismiss listener's settings branch.
        mBarHidedTutorialDialog?.setOnShowListener {
            DebugLog.d(TAG, "checkBarHidedTutorial OnShow")
            CalvoVoSettingsValueProxy.setSlideHidedBarTutorial(
                App.sContext, 1
            )
            runDelayed {
                ViewDataHandlerImpl.mResidentProcessHandler?.toUpdateSingleState(
                    SingleStateType.PANEL_SHOW_STATE, true
                )
            }
        }
    }

    /**
     * 检测是否弹出教程弹窗
     *
     * 与 SceneTurnOnBottomDialogView 的弹窗不同时显示
     */
    fun checkBarHidedTutorial(): Boolean {
        // Only -1 means not yet shown; 0 (done) and 1 (showing) both stop here.
        if (CalvoVoSettingsValueProxy.getSlideHidedBarTutorial(App.sContext) != -1) {
            DebugLog.d(
                TAG,
                "checkBarHidedTutorial return case slideHidedBarTutorial had show"
            )
            return false
        }

        if (!InputAreaManager.isAvailable()) {
            DebugLog.d(
                TAG,
                "checkBarHidedTutorial return case sidebarGesturesRegion not available"
            )
            return false
        }

        // Keeps this tutorial from appearing while a scene dialog is showing, as the doc comment
        // requires.
        if (SceneTurnOnBottomDialogView.isShowAnyDialog()) {
            DebugLog.d(
                TAG,
                "checkBarHidedTutorial return case sceneTurnOnBottomDialogView is showing"
            )
            return false
        }

        val status = CalvoVoSettingsValueProxy.getNetWorkingDeclarationStatus(App.sContext)
        // Statuses -1 and 0 block the tutorial; any other value lets it through.
        if (status == -1 || status == 0) {
            DebugLog.d(TAG, "checkBarHidedTutorial return case NetWorkDeclaration not show")
            return false
        }

        // Returns true once show is requested. The dialog is rebuilt each time, so orientation,
        // tablet, night mode and user type are read fresh.
        initTutorialDialog()
        mBarHidedTutorialDialog?.show()
        return true
    }

    /**
     * Returns true only if a dialog was showing and was dismissed here. The reference is cleared
     * directly, not left to the dismiss listener.
     */
    fun removeShowingHidedTutorial(): Boolean {
        if (mBarHidedTutorialDialog?.isShowing == true) {
            mBarHidedTutorialDialog?.dismiss(false)
            mBarHidedTutorialDialog = null
            return true
        }
        return false
    }

    /**
     * Resets the tutorial value to -1 before dismissing. Any dismiss listener run then skips its
     * settings branch, and the next check passes its first gate. The other gates can still stop
     * the dialog from showing again, for example while a scene dialog is visible.
     */
    fun showTutorialForRebuild() {
        CalvoVoSettingsValueProxy.setSlideHidedBarTutorial(
            App.sContext, -1
        )
        mBarHidedTutorialDialog?.dismiss(false)
        mBarHidedTutorialDialog = null
        checkBarHidedTutorial()
    }
}
