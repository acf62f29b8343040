/*
 * Answers whether the AI feature with the given name can be used, returning true only when two
 * toolkit checks against the app context both pass. Any exception is logged with the name and the
 * method returns false.
 */
package com.oplus.smartsidebar.panelview.calvovo.utils

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.aiunit.core.b_2
import com.oplus.aiunit.toolkits.a

object AIUnitUtil {
    private const val TAG = "CalvoVoUtils"

    /** 通过AI工具箱判断AI功能是否开启  */
    @JvmStatic
    fun isAiUnitFunctionAvailable(name: String): Boolean {
        var isAvailable = false
        try {
            if (b_2.c(App.sContext)
                && a.d(App.sContext, name)
            ) {
                isAvailable = true
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, name + " " + "isAiUnitFunctionAvailable", e)
        }
        return isAvailable
    }
}
