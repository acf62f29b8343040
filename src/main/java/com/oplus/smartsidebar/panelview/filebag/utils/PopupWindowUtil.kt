/*
 * Tracks popup windows through weak references so they can be closed together without being kept
 * alive by this list. addPopupWindow runs on the caller's thread, while removal and async
 * dismissal are posted to ThreadUtil.mainHandler; the shared ArrayList has no locking.
 */
package com.oplus.smartsidebar.panelview.filebag.utils

import android.widget.PopupWindow
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.utils.ThreadUtil
import java.lang.ref.WeakReference
import java.util.ConcurrentModificationException

object PopupWindowUtil {
    private val popupWindows = ArrayList<WeakReference<PopupWindow>>()

    fun addPopupWindow(popupWindow: PopupWindow) {
        popupWindows.add(WeakReference(popupWindow))
    }

    fun dismissAllAsync() {
        if (popupWindows.size == 0) {
            return
        }
        ThreadUtil.mainHandler.post { dismissAll() }
    }

    /**
     * Windows already collected give a null reference and are skipped. If a
     * ConcurrentModificationException interrupts the loop it is logged and the list is not
     * cleared.
     */
    fun dismissAll() {
        if (popupWindows.size == 0) {
            return
        }
        try {
            for (window in popupWindows) {
                window.get()?.dismiss()
            }
            popupWindows.clear()
        } catch (e: ConcurrentModificationException) {
            DebugLog.d(TAG, "removeAll $e")
        }
    }

    fun removePopupWindow(popupWindow: PopupWindow) {
        ThreadUtil.mainHandler.post {
            try {
                // Matches entries by equality with the referent; cleared references never match
                // and stay in the list.
                popupWindows.removeIf { it.get() == popupWindow }
            } catch (e: ConcurrentModificationException) {
                DebugLog.d(TAG, "removePopupWindow $e")
            }
        }
    }

    private const val TAG = "PopupWindowUtil"
}
