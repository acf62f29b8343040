/*
 * Exposes the file bag panel to other processes through ContentProvider.call, mapping each method
 * name to a FileBagController action. Only the toggle and visibility methods return a Bundle, and
 * it holds one Boolean under RESULT. onCreate has the controller capture the configuration, and
 * onConfigurationChanged forwards later changes to it. The query, insert, update, delete and
 * getType entry points do no work and return 0 or null.
 */
package com.oplus.smartsidebar.panelview.filebag.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps.Consts
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.permanent.repository.network.fromJson
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.RusUtil
import com.oplus.smartsidebar.utils.runInBackground
import com.oplus.smartsidebar.utils.runSafely
import app.model2.PanelCoordinateBean

class FileBagProvider : ContentProvider() {
    companion object {
        private const val TAG = "FileBagProvider"
        const val SIDEBAR_FILEBAG_PROVIDER_URI = "content://com.oplus.sidebar.filebag"
        const val RESULT = "result"
        const val ARG_SHOW_SIDE_PANEL = "showSidebarPanel"
        const val ARG_KILL_SIDE_PANEL = "killSidebarPanel"
        const val METHOD_REQUEST_SHOW_FILE_PANEL = "showFilePanel"
        const val METHOD_SHOW_FILE_PANEL_FOR_PREVIEW = "showFilePanelForPreview"
        const val METHOD_REQUEST_DISMISS_FILE_PANEL = "dismissFilePanel"
        const val METHOD_REQUEST_TOGGLE_FILE_PANEL = "toggleFilePanel"
        const val METHOD_GET_FILE_PANEL_VISIBLE_STATE = "getFilePanelVisibleState"
    }

    /**
     * Returns null for an unknown or empty method name and for the show, preview and dismiss
     * methods.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (TextUtils.isEmpty(method)) return null
        DebugLog.d(TAG, "method:$method arg:$arg caller:$callingPackage")
        when (method) {
            METHOD_REQUEST_SHOW_FILE_PANEL -> {
                // With null extras all three values are null, so the launchPackage check also
                // covers missing extras. If extras exist but lack a coordinate, Bundle.getInt
                // supplies 0.
                val launchPackage = extras?.getString("launchPackage")
                val launchX = extras?.getInt("launchX")
                val launchY = extras?.getInt("launchY")
                if (launchPackage == null) {
                    DebugLog.e(TAG, "launchPackage should not be null")
                } else {
                    FileBagController.onFileBagPanelCreateAndShow(launchPackage, launchX, launchY)
                }
            }
            METHOD_SHOW_FILE_PANEL_FOR_PREVIEW -> {
                // Only ARG_SHOW_SIDE_PANEL and ARG_KILL_SIDE_PANEL act; any other arg does
                // nothing.
                if (arg == ARG_SHOW_SIDE_PANEL) {
                    runSafely {
                        val panelShowInfo = extras?.getString("panelShowInfo")?.let {
                            it.fromJson<PanelCoordinateBean>(PanelCoordinateBean::class.java)
                        }
                        if (panelShowInfo == null) return@runSafely
                        DebugLog.d(TAG, "panelShowInfo $panelShowInfo ${ResourceUtil.getSurfaceRotation()}")
                        // Type 1 needs positive coordinates and a rotation equal to the current
                        // surface rotation. For example, a bean recorded at rotation 1 is ignored
                        // while the surface is at 0, so coordinates from another orientation never
                        // position the panel.
                        if(panelShowInfo.panelType == 1
                            && panelShowInfo.x > 0 && panelShowInfo.y > 0
                            && panelShowInfo.rotation != null && panelShowInfo.rotation == ResourceUtil.getSurfaceRotation()) {
                            // Skipping when the panel is visible stops a preview request from
                            // creating a panel that is already on screen.
                            if (!FileBagController.isPanelVisible()) {
                                FileBagController.onFileBagPanelCreateAndShow(
                                    Consts.PKG_LAUNCHER,
                                    panelShowInfo.x,
                                    panelShowInfo.y
                                )
                            }
                        } else if (panelShowInfo.panelType == 2
                            && panelShowInfo.rotation != null && panelShowInfo.rotation == ResourceUtil.getSurfaceRotation()) {
                            try {
                                val uri = Uri.parse("content://com.coloros.sidebar")
                                App.sContext
                                    .contentResolver.call(
                                        uri,
                                        "OVOICE_OPEN_FLOATBAR_ACTION",
                                        "",
                                        null
                                    )
                            } catch (e: Exception) {
                                // A failure of this cross-process call is logged and not rethrown,
                                // and call still returns null.
                                DebugLog.e(TAG, "callSidebarProvider", e)
                            }
                        }
                    }
                } else if (arg == ARG_KILL_SIDE_PANEL) {
                    // Asks the controller to drop its cached panel view; nothing is returned to
                    // the caller.
                    FileBagController.destroyCachedFileBagViewIfNeeded()
                }
            }
            METHOD_REQUEST_DISMISS_FILE_PANEL -> {
                FileBagController.closeFileBagPanel(true)
            }
            METHOD_REQUEST_TOGGLE_FILE_PANEL -> {
                // Visibility is read once, before acting, and RESULT holds its negation. It
                // therefore reports the requested state: true after a show request and false after
                // a close.
                val isVisible = FileBagController.isPanelVisible()
                if (isVisible) {
                    FileBagController.closeFileBagPanel(true)
                } else {
                    val launchPackage = extras?.getString("launchPackage")
                    val launchX = extras?.getInt("launchX")
                    val launchY = extras?.getInt("launchY")
                    if (launchPackage == null) {
                        DebugLog.e(TAG, "launchPackage should not be null")
                    } else {
                        FileBagController.onFileBagPanelCreateAndShow(launchPackage, launchX, launchY)
                    }
                }
                return Bundle().apply {
                    putBoolean(RESULT, !isVisible)
                }
            }
            // Reports the current visibility without changing it.
            METHOD_GET_FILE_PANEL_VISIBLE_STATE -> {
                return Bundle().apply {
                    putBoolean(RESULT, FileBagController.isPanelVisible())
                }
            }
        }
        return null
    }

    /**
     * Returning true tells the platform the provider loaded. The RUS version check runs through
     * runInBackground, and only when sIsVersionExp is false and isRecentFileRecycleSupported is
     * not already set.
     */
    override fun onCreate(): Boolean {
        FileBagController.captureConfiguration()
        if (!CommonFeatureOption.sIsVersionExp && !RusUtil.isRecentFileRecycleSupported) {
            runInBackground {
                RusUtil.checkRecentFileRecycleRusVersion()
            }
        }
        return true
    }

    /**
     * Runs after onCreate's captureConfiguration, so the controller receives each later
     * configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        FileBagController.onConfigurationChanged(newConfig)
    }

    override fun shutdown() {
        super.shutdown()
    }

    /**
     * The data methods do no work: update and delete report 0 rows, while query, insert and
     * getType return null.
     */
    override fun update(
        uri: Uri, contentvalues: ContentValues?, s: String?, aws: Array<String>?
    ): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun query(
        uri: Uri, aws: Array<String>?, s: String?, aws1: Array<String>?, s1: String?
    ): Cursor? {
        return null
    }

    override fun insert(uri: Uri, contentvalues: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, s: String?, aws: Array<String>?): Int {
        return 0
    }
}
