/*
 * Shows cloud sync status in a bottom-sheet dialog with an image, a description, an action button
 * and an optional link to the mobile-data sync setting. The constructor inflates the layout,
 * routes clicks from both clickable views to onClick, and decides once whether the link is
 * visible. Callers store a SyncData with updateCloudSyncStatus and then call show. show asks
 * CloudSyncStatusDialogHelper to map the stored error to resources, which come back through
 * mCallback into the views. A retry disables the button and posts a delayed message that
 * re-enables it and redraws from the current status; any dismissal clears that pending message.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudtips.dialog

import com.coloros.smartsidebar.R

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.res.StringIds
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.panel.COUIBottomSheetDialog
import com.oplus.smartsidebar.panelview.privivex.DragReceptionController
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.SyncData
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.permanent.repository.network.NetworkUtil
import com.oplus.smartsidebar.settings.CalvoVoPriviVexSettingActivity
import com.oplus.smartsidebar.settings.CalvoVoPriviVexSettingPhoneActivity
import com.oplus.smartsidebar.utils.ResourceUtil

class CloudSyncStatusDialog(private val mContext: Context) : View.OnClickListener, ICloudSyncStatusDialog {
    private var mButton: COUIButton? = null
    /**
     * Last status passed to updateCloudSyncStatus. While it is null, nothing is drawn and the
     * action button ignores clicks.
     */
    private var mCloudState: SyncData? = null
    private var mDialog: COUIBottomSheetDialog? = null
    private var mImageView: ImageView? = null
    private var mTextFlowView: TextView? = null
    private var mTextView: TextView? = null

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MESSAGE_REFRESH_UI) {
                // when delay  delay time  Acquire drawable again
                mButton?.isEnabled = true
                // Redraws from the status stored at this moment, so an update that arrived during
                // the 3500 ms wait is shown now.
                accordingStateShowImage()
            }
        }
    }

    private fun accordingStateShowImage() {
        DebugLog.i(TAG, "accordingStateShowImage state = $cloudState")
        // The helper skips the callback for null data and for error codes other than 1001, 1002
        // and 2002, so the views keep their previous content.
        CloudSyncStatusDialogHelper.whenStateChangeReturnRes(mCloudState, mCallback)
    }

    /**
     * Receives resource ids from the helper. lastSizeStr is a file count: 0 selects a plain
     * string, and a positive value selects a plural, for example 3 pending uploads.
     */
    private val mCallback: (
        imageRes: Int,
        bottomTitleStrRes: Int,
        buttonTitleStrRes: Int,
        lastSizeStr: Int
    ) -> Unit =
        { imageRes: Int, bottomTitleStrRes: Int, buttonTitleStrRes: Int, lastSizeStr: Int ->
            setTextColorAndText(
                imageRes,
                bottomTitleStrRes,
                lastSizeStr
            )
            setButtonText(buttonTitleStrRes)
        }

    init {
        val dialogView = View.inflate(mContext, R.layout.dialog_cloud_sync_status_layout, null)
        mButton = dialogView.findViewById<COUIButton>(ViewIds.dialog_action)
        mImageView = dialogView.findViewById<ImageView>(ViewIds.dialog_img)
        mTextView = dialogView.findViewById<TextView>(ViewIds.dialog_des)
        mTextFlowView = dialogView.findViewById<TextView>(ViewIds.dialog_allow_flow)

        mButton?.setOnClickListener(this)
        mTextFlowView?.setOnClickListener(this)
        mDialog = COUIBottomSheetDialog(App.sContext, R.style.DefaultBottomSheetDialog)
        mDialog!!.setContentView(dialogView)
        mDialog?.window?.setType(2314)
        // Any dismissal, whether from dismiss(), release() or the user, re-enables the button and
        // drops a queued refresh, so a reopened dialog does not start in the disabled retry state.
        mDialog?.setOnDismissListener { dialog: DialogInterface? -> resetRetry() }
        // Link visibility is set only here. Nothing in this class hides it again or checks it
        // later.
        isShowMobileConnect()
    }

    private fun delayTimeExecute() {
        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_UI, RETRY_DELAY_TIME)
    }

    /**
     * Used only in log messages. It falls back to 100 when no status is stored.
     */
    private val cloudState: Int
        get() = mCloudState?.syncCode ?: 100

    private fun isShowMobileConnect() {
        val byCellularConnect =
            CalvoVoSettingsValueProxy.getOverlayCloudSyncByCellularConnect(mContext) == 1
        val onCellularOrContinuous = CloudSyncSwitchHelper.checkAllowCellularSync(byCellularConnect)
        val isConnectCellular: Boolean = NetworkUtil.hasInternetCapability()
        DebugLog.i(
            TAG,
            "isOpenPriviVexSyncByData = $onCellularOrContinuous  isConnectCellular = $isConnectCellular"
        )
        // The link is shown only when cellular sync is not allowed but the network has internet
        // capability. Otherwise the layout's default visibility stays.
        if (!onCellularOrContinuous && isConnectCellular) {
            // show
            mTextFlowView?.visibility = View.VISIBLE
        }
    }

    private fun resetRetry() {
        mButton?.isEnabled = true
        // A null token removes every queued message and callback of this handler, including a
        // pending MESSAGE_REFRESH_UI.
        mHandler.removeCallbacksAndMessages(null)
    }

    private fun setButtonText(buttonStrRes: Int) {
        mButton?.text = mContext.resources.getString(buttonStrRes)
    }

    /**
     * @param needQuantityText this var "0" is not Quantity
     */
    private fun setTextColorAndText(idsForScenes: Int, textStrRes: Int, needQuantityText: Int = 0) {
        mImageView?.setImageResource(idsForScenes)
        if (needQuantityText <= 0) {
            mTextView?.setText(textStrRes)
        } else {
            val resStr = ResourceUtil.getQuantityText(textStrRes, needQuantityText)
            mTextView?.text = resStr
        }
    }

    private fun trigSynNow() {
        DebugLog.i(TAG, "trigSynNow")
        DragReceptionController.cloudSyncManager.startSync()
    }

    override fun dismiss(animate: Boolean) {
        if (isShow()) {
            mDialog?.dismiss(animate)
        }
    }

    override fun isShow(): Boolean {
        return mDialog?.isShowing == true
    }

    override fun onClick(view: View?) {
        if (view != null && view.id == ViewIds.dialog_action) {
            DebugLog.i(TAG, "onclick state = $mCloudState")
            // With no stored status the click does nothing.
            if (mCloudState != null) {
                when (mCloudState!!.syncError) {
                    // For these codes the helper labels the button as a settings action, so the
                    // click opens the system Wi-Fi screen and closes the dialog.
                    1001, 1002 -> {
                        CloudSyncStatusDialogHelper.startToWIFISetting(mContext)
                        dismiss(true)
                    }

                    else -> {
                        // For other codes the click starts a sync and disables the button under
                        // retry-now text for RETRY_DELAY_TIME. This blocks repeated clicks until
                        // the handler restores the button.
                        trigSynNow()
                        mButton?.isEnabled = false
                        setButtonText(StringIds.transfer_dock_cloud_sync_retry_now)
                        delayTimeExecute()
                    }
                }
            }
        } else if (view != null && view.id == ViewIds.dialog_allow_flow) {
            var intent: Intent
            // Tablets and unfolded devices open one settings activity, and other devices open the
            // phone variant. FLAG_ACTIVITY_NEW_TASK lets Android start it from a non-Activity
            // context.
            if (ResourceUtil.isTablet() || ResourceUtil.isUnfolded()) {
                intent = Intent(mContext, CalvoVoPriviVexSettingActivity::class.java)
            } else {
                intent = Intent(mContext, CalvoVoPriviVexSettingPhoneActivity::class.java)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(
                ":settings:fragment_args_key",
                "key_cloud_sync_by_mobile_connect"
            )
            mContext.startActivity(intent)
            dismiss(true)
        }
    }

    override fun onResume() {
        DebugLog.i(TAG, "onResume")
    }

    override fun release() {
        // Closes without animation. The dismiss listener then clears the retry state.
        dismiss(false)
        DebugLog.e(
            TAG,
            "release  " + " mState == " + this.cloudState
        )
    }

    override fun show() {
        // Content is mapped only when the dialog opens. Status stored while it is visible is drawn
        // only by a retry refresh.
        if (!isShow()) {
            accordingStateShowImage()
            mDialog?.show()
        }
    }

    override fun updateCloudSyncStatus(syncData: SyncData?) {
        // Only stores the status and does not redraw.
        this.mCloudState = syncData
    }

    override fun updateLayoutOnConfig(configuration: Configuration) {
        // Configuration changes reach the dialog only while it is visible.
        if (isShow()) {
            mDialog?.updateLayoutWhileConfigChange(configuration)
        }
    }

    companion object {
        private const val TAG = "CloudSyncStatusDialog"
        const val MESSAGE_REFRESH_UI: Int = 0
        // post message delay time
        private const val RETRY_DELAY_TIME: Long = 3500
    }
}
