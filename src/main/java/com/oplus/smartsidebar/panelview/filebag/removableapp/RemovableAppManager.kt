/*
 * Drives the restore flow for the package named by NoteUtil.getNotePackageName(), using dialogs
 * that ask the user to install, show progress and offer a retry after failure. restoreApp puts a
 * session listener on the controller and opens it. On onOpen it checks whether the package is
 * installed; if it is not, internalInstallApp shows the progress dialog and asks the controller to
 * restore. The result closes that dialog and goes to the InstallResultCallback. Each dialog uses
 * the app's dialog context, a blurred background and a centred window, and is registered with
 * AlertDialogUtil through a weak reference.
 */
package com.oplus.smartsidebar.panelview.filebag.removableapp

import com.coloros.smartsidebar.R

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.res.StringIds
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.imageview.COUIRoundImageView
import com.oplus.anim.EffectiveAnimationView
import com.oplus.smartsidebar.panelview.filebag.utils.AlertDialogUtil
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.NoteUtil
import com.oplus.smartsidebar.utils.isPackageInstalled
import com.oplus.smartsidebar.utils.toDrawable
import com.oplus.smartsidebar.utils.AlertDialogBuilder
import java.lang.ref.WeakReference

/**
 * 三方依赖（卸载恢复）的对接管理器
 */
class RemovableAppManager {

    /**
     * One controller is shared by every restore started from this manager; each restoreApp call
     * replaces its listener.
     */
    private val controller = RemovableAppController(App.sContext)

    private val providerController = RemovableAppProviderController(App.sContext)

    /**
     * The context argument is not used to build the dialog; it is passed on to restoreApp for the
     * installed check when the user retries.
     */
    fun showInstallFailureDialog(context: Context, callback: InstallResultCallback) {
        val builder = AlertDialogBuilder(
            App.getInstance().dialogContext
        )
        builder.setTitle(StringIds.bottom_dialog_share_install_fail)
            .setPositiveButton(StringIds.bottom_dialog_share_install_again) { dialog, which ->
                DebugLog.d(TAG, "createInstallFailureDialog -> PositiveButton")
                // The retry always targets the note package, with a freshly built info that has no
                // label or icon, and reuses the same callback.
                restoreApp(context, RemovableAppInfo(NoteUtil.getNotePackageName()), callback)
            }
            .setNegativeButton(StringIds.bottom_dialog_share_doc_cancel, null)
        BlurUtil.applyDialogBlur(builder)
        val dialog = builder.create()
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setType(2314)
        AlertDialogUtil.addDialog(WeakReference(dialog))
        dialog.show()
    }

    /**
     * Returns the shown dialog so the caller can keep or dismiss it; the negative button just
     * closes it without invoking positive.
     */
    fun showNeedInstallDialog(
        context: Context,
        removableAppInfo: RemovableAppInfo,
        positive: () -> Unit
    ): AlertDialog {
        val inflater = LayoutInflater.from(App.getInstance().dialogContext)
        val dialogView = inflater.inflate(R.layout.removable_confirm_dialog_layout, null)
        bindAppIcon(dialogView, removableAppInfo)
        val builder = AlertDialogBuilder(App.getInstance().dialogContext)
        BlurUtil.applyDialogBlur(builder)
        builder.setTitle(StringIds.bottom_dialog_share_need_install_notes)
            .setMessage(StringIds.bottom_dialog_share_need_install_notes_free_traffic)
            .setView(dialogView)
            .setCancelable(false)
            .setPositiveButton(StringIds.bottom_dialog_share_install) { _, _ ->
                positive.invoke()
            }
            .setNegativeButton(StringIds.bottom_dialog_share_doc_cancel, null)
        val dialog = builder.create()
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setType(2314)
        AlertDialogUtil.addDialog(WeakReference(dialog))
        dialog.show()
        return dialog
    }

    /**
     * Leaves the view's default image when the info has no icon bytes or the inflated layout lacks
     * the icon view.
     */
    fun bindAppIcon(dialogView: View, removableAppInfo: RemovableAppInfo) {
        val icon = dialogView.findViewById<COUIRoundImageView>(ViewIds.removable_app_icon)
        removableAppInfo.icon?.let { byteArray ->
            icon?.let {
                it.setImageDrawable(byteArray.toDrawable(dialogView.context))
            }
        }
    }

    fun internalInstallApp(removableAppInfo: RemovableAppInfo, callback: InstallResultCallback) {
        // The progress dialog is shown before the request, so it is visible while the remote
        // service restores.
        val dialog = showInstallingDialog()
        controller.restoreApp(removableAppInfo.packageName) { success ->
            DebugLog.d(TAG, "internalInstallApp -> restore result is $success")
            dialog.dismiss()
            // Runs when the remote client reports back; the controller unbinds right after this
            // lambda returns.
            callback.onResult(success)
        }
    }

    fun queryCurrentAppInfo(): RemovableAppInfo {
        // Returns an info with an empty label and a null icon when the provider has no matching
        // row.
        return providerController.queryAppInfo(NoteUtil.getNotePackageName())
    }

    fun restoreApp(
        context: Context,
        removableAppInfo: RemovableAppInfo,
        callback: InstallResultCallback
    ) {
        // Replacing the listener means an earlier pending restore no longer reacts to onOpen.
        controller.setListenerRaw(object : RemovableAppSessionListener {
            override fun onOpen() {
                val isInstalled = isInstalled(context)
                DebugLog.d(TAG, "restoreApp -> onOpen installed = $isInstalled")
                // If the package is already installed, nothing is shown and the callback is never
                // called.
                if (!isInstalled) {
                    internalInstallApp(removableAppInfo, callback)
                }
            }

            override fun onClose() {
                DebugLog.d(TAG, "restoreApp -> onClose")
            }
        })
        // If already bound, onOpen() runs synchronously inside this call; otherwise it runs later
        // from onServiceConnected.
        controller.open()
    }

    fun showInstallingDialog(): AlertDialog {
        val builder = AlertDialogBuilder(
            App.getInstance().dialogContext,
            R.style.COUIAlertDialog_Rotating
        )
        builder.setTitle(StringIds.bottom_dialog_share_install_progress)
        BlurUtil.applyDialogBlur(builder)
        val dialog = builder.create()
        dialog.window?.setGravity(Gravity.CENTER)
        dialog.window?.setType(2314)
        // Outside touches cannot close it, so it stays until the restore result dismisses it.
        dialog.setCanceledOnTouchOutside(false)
        // The progress view is looked up only once the dialog is shown; v() is called on show and
        // u() on dismiss.
        dialog.setOnShowListener {
            dialog.findViewById<EffectiveAnimationView>(ViewIds.progress)?.v()
        }
        dialog.setOnDismissListener {
            dialog.findViewById<EffectiveAnimationView>(ViewIds.progress)?.u()
        }
        AlertDialogUtil.addDialog(WeakReference(dialog))
        dialog.show()
        builder.onDialogShown()
        return dialog
    }

    companion object {
        private const val TAG = "RemovableAppManager"

        /**
         * Checks the note package against the given context; restoreApp uses it to decide whether
         * to install.
         */
        fun isInstalled(context: Context): Boolean {
            return isPackageInstalled(context, NoteUtil.getNotePackageName())
        }
    }
}
