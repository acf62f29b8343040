/*
 * Shows cloud sync tips in a header above a BounceLayout pull-to-refresh view, by inflating a
 * CloudTipsLayout and redrawing it from SyncData states. updateTipStatus is the entry point: it
 * stores the new status in the layout, then returns early for statuses that hide or skip the tips.
 * Otherwise it draws at once through updateTipsUI, or through updateSyncingInterval when the
 * previous status was syncing. updateTipsUI ends any refresh, sets the refresh enable flag,
 * dismisses the dialog, sets the tips model and passes the model type to the caller's callback.
 * Link taps open the login flow or a status dialog and close the panel through closePanelCallback;
 * release clears callbacks and pending tasks.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudtips

import com.coloros.smartsidebar.R

import android.content.Context
import android.os.SystemClock
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.DragReceptionController
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.SyncData
import com.oplus.smartsidebar.panelview.privivex.cloudsync.condition.AccountCondition
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.panelview.privivex.cloudtips.dialog.CloudSyncStatusDialog
import com.oplus.smartsidebar.panelview.privivex.cloudtips.dialog.ICloudSyncStatusDialog
import com.oplus.smartsidebar.panelview.privivex.cloudtips.utils.CloudTipsUtils
import com.oplus.smartsidebar.panelview.privivex.view.refresh.BounceLayout
import com.oplus.smartsidebar.utils.runDelayedTask

class CloudTipsViewHeader(context: Context, val refresh: BounceLayout) :
    FrameLayout(context) {
    companion object {
        private const val TAG = "CloudTipsViewHeader"
        /**
         * Shortest time in milliseconds between drawing a syncing state and drawing the next
         * state.
         */
        private const val DURATION_1000 = 1000
        /**
         * Delay in milliseconds before the tips hide after a completed or storage-error state.
         */
        private const val DURATION_3000: Long = 3000
    }

    private var cloudTipsLayout: CloudTipsLayout? = null
    private var mCloudSyncStatusDialog: ICloudSyncStatusDialog? = null
    var closePanelCallback: ((Boolean) -> Unit)? = null
    /**
     * Time from elapsedRealtime when a syncing state was last drawn; it starts at 0, so the first
     * interval is large and nothing is delayed.
     */
    private var mLastSyncTime = 0L
    /**
     * Ignores taps unless the data is a cloud failure that is not a storage error, and hides the
     * tips before it starts the login flow or the dialog.
     */
    private var mLinkTextOnClickListener: OnLinkTextClickListener? =
        object : OnLinkTextClickListener {
            override fun onClick(data: SyncData?) {
                if (!SyncData.isCloudFail(data) || SyncData.isStorageError(data)) return
                cloudTipsLayout?.hideTipsModel()
                when (data?.syncError) {
                    // this error needs the account login first
                    1003 -> reqAccountLogin()
                    else -> showCloudStatusDialog(data)
                }
            }
        }
    /**
     * There is one shared instance, and setParma overwrites its stored data and callback, so when
     * it runs it draws the latest parameters it was given.
     */
    private val mSyncingDelayedRunnable = object : ParmaRunnable {
        private var callback: ((Int) -> Unit)? = null
        private var cloudStatus: SyncData? = null
        override fun run() {
            DebugLog.d(TAG, "updateSyncingInterval delayed run")
            updateTipsUI(cloudStatus, callback)
        }

        override fun setParma(data: Any?, callBack: (Int) -> Unit): ParmaRunnable {
            cloudStatus = data as? SyncData
            callback = callBack
            return this
        }
    }

    /**
     * Posted by dealSyncCompleted; it hides the tips and re-enables pull-to-refresh if cloud sync
     * is supported.
     */
    private val mDelayedRunnable = Runnable {
        cloudTipsLayout?.hideTipsModel()
        updateIsSupportRefresh()
    }

    init {
        // Inflated with attachToRoot false, so addView below is what attaches it.
        cloudTipsLayout = LayoutInflater.from(context)
            .inflate(R.layout.item_layout_cloud_tips_headler, this, false) as CloudTipsLayout?
        cloudTipsLayout?.setOnLinkTextClickListener(mLinkTextOnClickListener)
        addView(cloudTipsLayout)
    }

    private fun checkRefreshCompleted() {
        if (refresh.isRefreshing) refresh.setRefreshCompleted()
    }

    /**
     * Pull-to-refresh is off while a syncing, completed or failed tip is shown;
     * updateIsSupportRefresh only turns it on, and only if cloud sync is supported.
     */
    private fun checkRefreshEnable(data: SyncData) {
        if (SyncData.isCloudSyncIng(data) || SyncData.isCloudCompleted(data) || SyncData.isCloudFail(data)) {
            refresh.setRefreshEnable(false)
        } else {
            updateIsSupportRefresh()
        }
    }

    /**
     * Early returns report model type 0 because no model was set.
     */
    private fun dealReturn(callBack: (Int) -> Unit) {
        callBack.invoke(0)
    }

    /**
     * Each new state cancels the pending hide, and only completed or storage-error states schedule
     * a new one, so other states keep the tips shown.
     */
    private fun dealSyncCompleted(data: SyncData) {
        cloudTipsLayout?.removeCallbacks(mDelayedRunnable)
        if (SyncData.isCloudCompleted(data) || SyncData.isStorageError(data)) {
            cloudTipsLayout?.postDelayed(mDelayedRunnable, DURATION_3000)
        }
    }

    /**
     * Only these three error values lead to a dialog; other failures are logged and ignored in
     * showCloudStatusDialog.
     */
    private fun isShowDialogError(data: SyncData?): Boolean {
        return data?.syncError == 1001
                || data?.syncError == 1002
                || data?.syncError == 2002
    }

    /**
     * Closes the panel first; a successful login restarts sync, and a failure is only logged.
     */
    private fun reqAccountLogin() {
        closePanelCallback?.invoke(false)
        CloudSyncSwitchHelper.onlyReqAccountLogin(object : AccountCondition.LoginCallBack {
            override fun onLoginFailed(errorCode: Int) {
                DebugLog.d(TAG, "CloudTipManager onLoginFailed")
            }

            override fun onLoginSuccess() {
                DragReceptionController.cloudSyncManager.startSync()
            }

        })
    }

    /**
     * A single dialog instance is reused: if it is showing, it is dismissed without animation,
     * then updated and shown again before the panel closes.
     */
    private fun showCloudStatusDialog(data: SyncData?) {
        if (!isShowDialogError(data)) {
            DebugLog.d(TAG, "current error code unnecessary show dialog return")
            return
        }
        if (mCloudSyncStatusDialog?.isShow() == true) mCloudSyncStatusDialog?.dismiss(false)
        if (mCloudSyncStatusDialog == null) mCloudSyncStatusDialog = CloudSyncStatusDialog(context)
        mCloudSyncStatusDialog?.updateCloudSyncStatus(data)
        mCloudSyncStatusDialog?.show()
        closePanelCallback?.invoke(false)
    }

    private fun updateCloudDialogState(data: SyncData) {
        if (SyncData.isCloudSyncIng(data) || SyncData.isCloudCompleted(data)) {
            // Records the time a syncing state is drawn, which updateSyncingInterval measures
            // against.
            if (SyncData.isCloudSyncIng(data)) mLastSyncTime = SystemClock.elapsedRealtime()
            if (mCloudSyncStatusDialog?.isShow() == true) mCloudSyncStatusDialog?.dismiss()
        }
    }

    /**
     * Returns the model type from the layout's set*Model call, or 0 if the layout is null or no
     * branch matches. Branch order matters: syncCode 104 with syncError 1004 skips the first
     * branch and takes the normal model in the third. dealSyncCompleted runs after every branch.
     */
    private fun updateCloudStateViewModel(data: SyncData): Int {
        val (icon, title) = CloudTipsUtils.fetchTipIconAndTitle(context, data)
        cloudTipsLayout?.updateTitleIcon(icon, title)
        var modelType = 0
        when {
            data.syncCode == 104 && data.syncError != 1004 -> {
                cloudTipsLayout?.setEvenText(CloudTipsUtils.fetchTipEvenText(context, data))
                cloudTipsLayout?.let { modelType = it.setErrorModel() }
            }

            data.syncCode == 102 -> {
                // Cancels the pending hide so the tips stay shown in this state.
                cloudTipsLayout?.removeCallbacks(mDelayedRunnable)
                cloudTipsLayout?.let { modelType = it.setNormalModel() }
            }

            data.syncCode == 103 || data.syncError == 1004 -> {
                cloudTipsLayout?.let { modelType = it.setNormalModel() }
            }
        }
        dealSyncCompleted(data)
        return modelType
    }

    private fun updateIsSupportRefresh() {
        DebugLog.d(TAG, "updateIsSupportRefresh")
        if (CloudSyncSwitchHelper.checkIsSupportCloud()) refresh.setRefreshEnable(true)
    }

    /**
     * Keeps a syncing state on screen for at least one second. For example, if the last syncing
     * draw was 400 ms ago, the new data is posted after 600 ms; if it was 1500 ms ago, it is drawn
     * now.
     */
    private fun updateSyncingInterval(data: SyncData, callBack: (Int) -> Unit) {
        val currentTime = SystemClock.elapsedRealtime()
        val intervalTime = currentTime - mLastSyncTime
        DebugLog.d(
            TAG,
            "updateSyncingInterval currentTime == $currentTime,mLastSyncTime == $mLastSyncTime,intervalTime == $intervalTime"
        )
        if (intervalTime < DURATION_1000) {
            postDelayed(mSyncingDelayedRunnable.setParma(data, callBack), DURATION_1000 - intervalTime)
        } else {
            updateTipsUI(data, callBack)
        }
    }

    /**
     * Does nothing for null data, and then the callback is not called.
     */
    private fun updateTipsUI(data: SyncData?, callBack: ((Int) -> Unit)?) {
        DebugLog.d(TAG, "updateTipsUI")
        data?.run {
            checkRefreshCompleted()
            checkRefreshEnable(data)
            updateCloudDialogState(data)
            val modelType = updateCloudStateViewModel(data)
            callBack?.invoke(modelType)
        }
    }

    /**
     * 检查图标可见性
     */
    fun checkIconVisible() {
        cloudTipsLayout?.checkIconVisible()
    }

    /**
     * 处理编辑模式
     */
    fun dealEditModel(editState: Boolean) {
        DebugLog.d(TAG, "dealEditModel editState == $editState")
        if (editState) {
            runDelayedTask {
                DragReceptionController.cloudSyncManager.pauseSync()
            }
            cloudTipsLayout?.removeCallbacks(mSyncingDelayedRunnable)
            cloudTipsLayout?.removeCallbacks(mDelayedRunnable)
            cloudTipsLayout?.hideTipsModel()
        } else {
            runDelayedTask {
                DragReceptionController.cloudSyncManager.resumeSync()
            }
        }
    }

    /**
     * 关闭 cloud tip dialog
     */
    fun dismissCloudTipDialog(isAnim: Boolean) {
        if (mCloudSyncStatusDialog?.isShow() == true) mCloudSyncStatusDialog?.dismiss(isAnim)
    }

    /**
     * 隐藏 tip model
     */
    fun hideTipsModel() {
        cloudTipsLayout?.hideTipsModel()
    }

    /**
     * 初始化cloud tips header的高度
     */
    fun initHeaderHeight() {
        // Collapses the tips layout to zero height.
        cloudTipsLayout?.run {
            val layoutParams = layoutParams
            layoutParams.height = 0
            this.layoutParams = layoutParams
        }
    }

    /**
     * 释放资源
     */
    fun release() {
        // The dialog is not released here; releaseCloudTipDialog does that.
        DebugLog.i(TAG, "onDestroy")
        closePanelCallback = null
        cloudTipsLayout?.release()
        cloudTipsLayout?.removeCallbacks(mDelayedRunnable)
        cloudTipsLayout?.removeCallbacks(mSyncingDelayedRunnable)
        // handler is null when the layout is not attached, and then this step is skipped.
        cloudTipsLayout?.handler?.removeCallbacksAndMessages(null)
        mLinkTextOnClickListener = null
    }

    /**
     * 释放 cloud tip dialog
     */
    fun releaseCloudTipDialog() {
        mCloudSyncStatusDialog?.release()
        mCloudSyncStatusDialog = null
    }

    /**
     * 更新云同步 tip 状态
     */
    fun updateTipStatus(data: SyncData?, callBack: (Int) -> Unit) {
        val newStatus = data?.syncCode
        val newError = data?.syncError
        DebugLog.d(TAG, "updateTipStatus newStatus $newStatus $newError")
        if (cloudTipsLayout == null) {
            DebugLog.w(TAG, "updateTipStatus cloudTipsLayout is null, return")
            dealReturn(callBack)
            return
        }
        if (data == null) {
            DebugLog.w(TAG, "updateTipStatus cloud status is null, return")
            dealReturn(callBack)
            return
        }
        // Read before updateCloudStatus overwrites it, because the syncing throttle below depends
        // on the previous status.
        val oldStatus = cloudTipsLayout?.getCloudStatus()
        cloudTipsLayout?.updateCloudStatus(data)
        // Status 105 is stored but leaves the tips as they are.
        if (data.syncCode == 105) {
            DebugLog.w(TAG, "updateTipStatus sync delete not update the tips , return")
            dealReturn(callBack)
            return
        }
        if (data.syncCode == 101) {
            val tipsModel = cloudTipsLayout?.getTipsViewType()
            // Status 101 is skipped while the layout shows view type 1012.
            if (tipsModel == 1012) {
                DebugLog.w(TAG, "updateTipStatus sync query done not update the tips , return")
                dealReturn(callBack)
                return
            }
        }

        // These statuses cancel pending tasks, hide the tips and re-enable refresh if cloud sync
        // is supported.
        if (data.syncCode == 106
            || data.syncCode == 100
            || data.syncCode == 101) {
            cloudTipsLayout?.removeCallbacks(mDelayedRunnable)
            cloudTipsLayout?.removeCallbacks(mSyncingDelayedRunnable)
            cloudTipsLayout?.hideTipsModel()
            updateIsSupportRefresh()
            DebugLog.w(TAG, "updateTipStatus need hide the tips , return")
            dealReturn(callBack)
            return
        }

        // This check comes after the hide branch, so the tips can still be hidden when cloud sync
        // is not supported.
        if (!CloudSyncSwitchHelper.checkIsSupportCloud()) {
            DebugLog.d(TAG, "updateTipStatus synchronization conditions are not met,return")
            dealReturn(callBack)
            return
        }
        // Only an update that follows a syncing state is throttled.
        if (SyncData.isCloudSyncIng(oldStatus)) {
            updateSyncingInterval(data, callBack)
            return
        }
        updateTipsUI(data, callBack)
    }
}
