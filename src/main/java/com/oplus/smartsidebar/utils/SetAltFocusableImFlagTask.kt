/*
 * Runs as a plain function object that sets or clears FLAG_ALT_FOCUSABLE_IM on the view's window
 * layout params and reapplies them through WindowUtil.windowManager; views whose params are not
 * WindowManager.LayoutParams are left unchanged.
 */
package com.oplus.smartsidebar.utils

import android.view.View
import android.view.WindowManager

private class SetAltFocusableImFlagTask(private val view: View, private val enable: Boolean) :
    () -> Unit {

    override fun invoke() {
        view.layoutParams?.let {
            (it as? WindowManager.LayoutParams)?.let { layoutParams ->
                if (enable) {
                    layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                } else {
                    layoutParams.flags =
                        layoutParams.flags and WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM.inv()
                }

                WindowUtil.windowManager.updateViewLayout(view, layoutParams)
            }
        }
    }
}
