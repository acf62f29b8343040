/*
 * Checks the app's all-files storage access and, when it is missing, shows one non-cancelable
 * dialog that can open the matching system settings page. showPermissionDialog returns true at
 * once if checkStoragePermission passes. Otherwise it adds a zero-sized placeholder window, builds
 * the dialog from the app's dialog context and shows it. The dialog field is the shared state:
 * while it is non-null, further calls return false without stacking another dialog. The dismiss
 * listener removes the placeholder and resets the field, and removePermissionDialog triggers that
 * path from outside.
 */
package com.oplus.smartsidebar.panelview.filebag.utils

import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import app.res.StringIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.utils.AppPlatformUtils
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.AlertDialogBuilder

object PermissionUtils {

    private const val TAG = "PermissionUtils"

    /**
     * Set before show() and cleared only in the dismiss listener, so it is non-null for the whole
     * time a dialog from here is open.
     */
    private var dialog: AlertDialog? = null

    @SuppressLint("WrongConstant")
    fun showPermissionDialog(onResult: ((Boolean) -> Unit)? = null, msg: Int): Boolean {
        if (checkStoragePermission()) {
            return true
        }
        if (dialog != null) {
            return false
        }
        // Zero-sized window that hosts the dialog while it is shown
        var placeHolderView: View? = View(App.sContext)
        val layoutParam = WindowManager.LayoutParams().apply {
            width = 0
            height = 0
            type = 2314
        }
        // Added before the dialog is built and removed only in the dismiss listener, so it stays
        // attached for the dialog's whole lifetime.
        WindowUtil.addView2(placeHolderView!!, 0, 0, layoutParam, false)
        val builder = AlertDialogBuilder(App.getInstance().dialogContext).apply {
            setTitle(StringIds.coloros_ep_all_file_permission_title)
            setMessage(msg)
            // Reports true as soon as the user chooses settings, before anything is granted. A
            // caller must call checkStoragePermission again later to learn the outcome.
            setPositiveButton(StringIds.coloros_ep_all_file_permission_setting) { dialogInterface: DialogInterface, _: Int ->
                requestStoragePermission()
                onResult?.invoke(true)
            }
            setNegativeButton(StringIds.file_bag_cancel) { dialogInterface: DialogInterface, _: Int ->
                onResult?.invoke(false)
            }
            // The dialog is built non-cancelable, so it closes through either button or through
            // removePermissionDialog. Each of those ends here, the only place that removes the
            // placeholder and resets dialog so a new one can be shown.
            setOnDismissListener {
                DebugLog.d(TAG, "OnDismissListener")
                it.dismiss()
                WindowUtil.removeWindow(placeHolderView!!)
                placeHolderView = null
                dialog = null
            }
            BlurUtil.applyDialogBlur(this)
        }
        dialog = builder.setCancelable(false).create().apply {
            // Gives the dialog window the same window type as the placeholder's layout params.
            window?.setType(2314)
        }
        dialog?.show()
        return false
    }

    /**
     * Reads the app-op mode for this uid and package. Mode 3 defers to an ordinary permission
     * check, which must return 0. Any other mode counts as granted only when it equals 0, and any
     * exception yields false.
     */
    fun checkStoragePermission(): Boolean {
        try {
            DebugLog.e(TAG, "checkStoragePermission")
            val context = App.sContext
            val manager = context.getSystemService("appops") as AppOpsManager
            val mode = manager.noteOpNoThrow("android:manage_external_storage", Process.myUid(), context.packageName, null, null)
            if (mode == 3) {
                return context.checkPermission(
                    "android.permission.MANAGE_EXTERNAL_STORAGE",
                    Process.myPid(),
                    Process.myUid()
                ) == 0
            }
            DebugLog.e(TAG, "hasStoragePermission: " + (mode == 0))
            return mode == 0
        } catch (e: Exception) {
            DebugLog.e(TAG, "Failed to check storage permission: ${e.message}")
        }
        return false
    }

    fun removePermissionDialog() {
        DebugLog.d(TAG, "removePermissionDialog")
        dialog?.dismiss()
    }

    /**
     * Opens the all-files access settings screen for this package in the settings app. Returning
     * true only means startActivity did not throw; it does not mean access was granted.
     */
    fun requestStoragePermission(): Boolean {
        try {
            val intent = Intent().apply {
                action = "android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION"
                data = Uri.parse("package:" + App.sContext.packageName)
                setPackage("com.android.settings")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            AppPlatformUtils.startActivity(intent)
            return true
        } catch (e: Exception) {
            DebugLog.e(TAG, "Failed to requestStoragePermission: ${e.message}")
        }
        return false
    }
}
