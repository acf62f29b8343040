/*
 * Provides the quick-notes sidebar tool for whichever of three note packages is held in mValidPkg.
 * getSplitIntent and handle both pick the intent action from the package's "quick_note_version"
 * metadata, so the split launch and the direct launch target the same action. handle stops with a
 * toast if the app is already on top; otherwise it opens the app in a zoom window when the package
 * supports one, or as a plain activity. The label and icon switch to the os13 variants once the
 * installed app version reaches NEW_ICON_OS13_VERSION.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.res.DrawableIds
import app.res.StringIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.utils.AppPlatformUtils
import com.oplus.smartsidebar.utils.runOnMainThread
import com.oplus.zoomwindow.OplusZoomWindowManager

class QuickNotesTool @JvmOverloads constructor(context: Context?) : AbsTool(context) {
    /**
     * Builds the intent used by the split path: the same action choice and "path" extra as handle,
     * but without the NEW_TASK flag or the click-type extra.
     */
    override fun getSplitIntent(): Intent {
        return Intent().apply {
            `package` = mValidPkg
            // Only a metadata value of exactly 1 selects QUICK_NOTE_ACTION2; a value of 2, for
            // example, falls back to QUICK_NOTE_ACTION.
            if (CalvoVoUtils.getMetaDataVersionByPackage(mValidPkg, ACTION_SUPPORT_METADATA) == 1) {
                action = QUICK_NOTE_ACTION2
            } else {
                action = QUICK_NOTE_ACTION
            }
            putExtra(QUICK_NOTE_EXTRA_PATH, mContext.packageName)
        }
    }

    override fun getSplitPkgName(): String {
        return mValidPkg
    }

    override fun getAlias(): String {
        return QUICK_NOTE_ALIAS
    }

    override fun getCategory(): Int {
        return 1
    }

    override fun getNameRes(): Int {
        // Installed versions are compared numerically: 130050006 keeps the older string, while
        // 130050007 or higher gets the os13 string, and getIconRes applies the same threshold.
        if (CalvoVoUtils.getAppVersion(App.sContext, mValidPkg) >= NEW_ICON_OS13_VERSION) return StringIds.coloros_ep_tool_quick_notes_zoom_os13;
        return StringIds.coloros_ep_tool_quick_notes_zoom
    }

    override fun getIconRes(): Int {
        if (CalvoVoUtils.getAppVersion(App.sContext, mValidPkg) >= NEW_ICON_OS13_VERSION) return DrawableIds.coloros_ep_tool_quick_notes_os13
        return DrawableIds.coloros_ep_tool_quick_notes
    }

    override fun getPkgs(): Array<String> {
        return arrayOf("com.coloros.note", "com.oneplus.note", "com.nearme.note")
    }

    public override fun handle() {
        super.handle()
        DebugLog.i(TAG, "handle QuickNotesTool CLICK TYPE $mClickType")
        try {
            // If the note app is already on top, the toast is posted through runOnMainThread and
            // nothing is launched.
            if (CalvoVoUtils.isAlreadyOpenedInTop(mValidPkg, false, null)) {
                runOnMainThread {
                    ToastManager.showToast(StringIds.split_hint_app_has_opened)
                }
                return
            }

            val quickNoteIntent = Intent()
            if (CalvoVoUtils.getMetaDataVersionByPackage(mValidPkg, ACTION_SUPPORT_METADATA) == 1) {
                quickNoteIntent.setAction(QUICK_NOTE_ACTION2)
            } else {
                quickNoteIntent.setAction(QUICK_NOTE_ACTION)
            }
            quickNoteIntent.setPackage(mValidPkg)
            // NEW_TASK lets the activity start in its own task, as Android requires when the
            // launching context is not an Activity.
            quickNoteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            quickNoteIntent.putExtra(QUICK_NOTE_EXTRA_PATH, mContext.packageName)
            // Only click type 2 adds NoteDetailType = 2; other click types send no such extra.
            if (mClickType == 2) {
                quickNoteIntent.putExtra(QUICK_NOTE_EXTRA_PARAM, 2)
            }
            // Uses the same arguments as isSupportZoomWindow() below, so the capability the tool
            // reports matches the launch path it takes.
            if (CalvoVoUtils.isSupportZoomWindow(mValidPkg, false, false)) {
                val option = Bundle()
                // The options bundle passed to startZoomWindow carries only this window-mode
                // entry.
                option.putInt("extra_window_mode", 100)
                OplusZoomWindowManager.getInstance().startZoomWindow(
                    quickNoteIntent,
                    option,
                    AppPlatformUtils.getCurrentUser(false),
                    mContext.packageName
                )
            } else {
                AppPlatformUtils.startActivity(quickNoteIntent)
            }
        } catch (exception: Throwable) {
            DebugLog.e(TAG, "error", exception)
        }
    }

    override fun isSupportZoomWindow(): Boolean {
        return CalvoVoUtils.isSupportZoomWindow(mValidPkg, false, false)
    }

    companion object {
        private const val QUICK_NOTE_ALIAS: String = "quick_notes"
        private const val QUICK_NOTE_ACTION: String = "action.nearme.note.textnote"
        private const val QUICK_NOTE_ACTION2: String = "action.nearme.note.quicknote"
        private const val QUICK_NOTE_EXTRA_PATH: String = "path"
        private const val QUICK_NOTE_EXTRA_PARAM: String = "NoteDetailType"
        private const val ACTION_SUPPORT_METADATA: String = "quick_note_version"
        private const val NEW_ICON_OS13_VERSION = 130050007
    }
}
