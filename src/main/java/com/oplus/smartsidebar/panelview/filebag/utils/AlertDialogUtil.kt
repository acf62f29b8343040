/*
 * Keeps a shared list of weakly held alert dialogs so they can be dismissed together or
 * unregistered one at a time, with post variants that defer the work to the main handler.
 */
package com.oplus.smartsidebar.panelview.filebag.utils

import androidx.appcompat.app.AlertDialog
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.utils.ThreadUtil
import java.lang.ref.WeakReference
import java.util.ConcurrentModificationException

object AlertDialogUtil {

    /**
     * Weak references let a registered dialog be collected, but cleared entries stay in the list
     * until dismissAll clears it.
     */
    private var dialogs = ArrayList<WeakReference<AlertDialog>>()

    @JvmStatic
    fun addDialog(dialog: WeakReference<AlertDialog>) {
        dialogs.add(dialog)
    }

    @JvmStatic
    fun postDismissAll() {
        if (dialogs.size == 0) return
        ThreadUtil.mainHandler.post { dismissAll() }
    }

    @JvmStatic
    fun dismissAll() {
        // Repeated here because a posted call can run after the list has already emptied.
        if (dialogs.size == 0) return
        try {
            dialogs.forEach {
                it.get()?.dismiss()
            }
            dialogs.clear()
        } catch (e: ConcurrentModificationException) {
            DebugLog.d("AlertDialogUtil", "removeAll " + e)
        }
    }

    @JvmStatic
    fun postRemoveDialog(dialog: AlertDialog) {
        ThreadUtil.mainHandler.post { removeDialog(dialog) }
    }

    @JvmStatic
    fun removeDialog(dialog: AlertDialog) {
        try {
            // Matches by equality with the referenced dialog, so cleared references never match
            // and are kept.
            dialogs.removeIf { dialog == it.get() }
        } catch (e: ConcurrentModificationException) {
            DebugLog.d("AlertDialogUtil", "removeDialog " + e)
        }
    }
}
