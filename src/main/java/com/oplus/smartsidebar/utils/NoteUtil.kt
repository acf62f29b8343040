/*
 * Returns the notes app package: the OnePlus package only for sIsVersionExp builds on
 * OnePlus-branded devices.
 */
package com.oplus.smartsidebar.utils

import com.coloros.common.utils.CommonFeatureOption

object NoteUtil {
    @JvmStatic
    fun getNotePackageName(): String {
        return if (CommonFeatureOption.sIsVersionExp && OnePlusUtil.isOnePlus()) {
            "com.oneplus.note"
        } else "com.coloros.note"
    }
}
