/*
 * Adds a sidebar tool that opens a storage-cleaning screen from one of two candidate packages. On
 * a tap, handle logs the click type and first checks whether the package is already open on top.
 * If it is, it shows a toast; if not, it launches an intent with the clean action, either in a
 * zoom window or as a normal activity. Split-screen entry points reuse the same inherited
 * mValidPkg and action, and availability depends on that package answering the action.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools

import app.res.DrawableIds
import app.res.StringIds

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.utils.AppPlatformUtils
import com.oplus.smartsidebar.utils.runOnMainThread
import com.oplus.zoomwindow.OplusZoomWindowManager

class CleanStorageTool(context: Context) : AbsTool(context) {

    override fun getCategory() = 1
    override fun getAlias() = CLEAN_STORAGE_ALIAS
    override fun getIconRes() = DrawableIds.coloros_ep_tool_clean_storage
    override fun getNameRes() = StringIds.coloros_ep_clean_storage
    /**
     * Both package names are listed, but every launch and check below uses the inherited
     * mValidPkg/validPkg rather than picking between them here.
     */
    override fun getPkgs() = arrayOf(CLEAN_STORAGE_PACKAGE, CLEAN_STORAGE_OPLUS_PACKAGE)

    override fun getSplitPkgName(): String = mValidPkg

    /**
     * Carries only package and action, with no flags or extras, unlike the launch intent built in
     * handle.
     */
    override fun getSplitIntent() = Intent().apply {
        setPackage(mValidPkg)
        action = CLEAN_STORAGE_ACTION
    }

    override fun handle() {
        super.handle()

        DebugLog.i(TAG, "clean_storage CLICK TYPE $mClickType")

        try {
            // check if opened
            if (CalvoVoUtils.isAlreadyOpenedInTop(mValidPkg, false, null)) {
                runOnMainThread { ToastManager.showToast(StringIds.split_hint_app_has_opened) }
                return
            }

            Intent(CLEAN_STORAGE_ACTION).apply {
                setPackage(validPkg)
                putExtra("from_package", App.sContext.packageName)
                // NEW_TASK is required when starting an activity from a non-Activity context;
                // CLEAR_TOP reuses an existing instance by clearing the activities above it.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }.run {
                // In the zoom branch, the window-mode option, the current user and this package's
                // name go to OplusZoomWindowManager; otherwise a plain activity start is used.
                if (CalvoVoUtils.isSupportZoomWindow(mValidPkg, false, false)) {
                    val options = Bundle()
                    options.putInt("extra_window_mode", 100)
                    OplusZoomWindowManager.getInstance().startZoomWindow(this, options, AppPlatformUtils.getCurrentUser(false), mContext.packageName)
                } else {
                    AppPlatformUtils.startActivity(this)
                }
            }
        } catch (e: Throwable) {
            DebugLog.e(TAG, "error", e)
        }
    }

    override fun isToolAvailable() =
        CalvoVoUtils.isAppActionAvailable(validPkg, CLEAN_STORAGE_ACTION, true)

    companion object {
        private const val CLEAN_STORAGE_ALIAS = "clean_storage"
        private const val CLEAN_STORAGE_ACTION = "oplus.intent.action.CLEAR_MAIN_ACTIVITY"
        private const val CLEAN_STORAGE_PACKAGE = "com.coloros.phonemanager"
        private const val CLEAN_STORAGE_OPLUS_PACKAGE = "com.oplus.phonemanager"
    }
}
