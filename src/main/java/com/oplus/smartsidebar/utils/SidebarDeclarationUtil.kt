/*
 * Returns true when the stored declaration status is not 1, or when the recommended status is -1
 * and CommonFeatureOption.sIsVersionExp is false. && binds tighter than ||, so those last two
 * tests form one clause.
 */
package com.oplus.smartsidebar.utils

import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy

/**
 * com.oplus.smartsidebar.utils
 * SideBar Declaration Util
 *
 */
object SidebarDeclarationUtil {
    /**
     * 开机后没有声明需要声明
     */
    fun needsSidebarDeclaration(): Boolean {
        val declarationStatus =
            CalvoVoSettingsValueProxy.getSidebarDeclarationStatus(App.sContext)
        val recommendedStatus = CalvoVoSettingsValueProxy.getRecommendedStatus(App.sContext)
        return declarationStatus != 1 || recommendedStatus == -1 && !CommonFeatureOption.sIsVersionExp
    }
}
