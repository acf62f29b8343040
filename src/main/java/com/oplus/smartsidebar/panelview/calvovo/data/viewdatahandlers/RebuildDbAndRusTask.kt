/*
 * Rebuilds the PriviVex database when its file exists, then checks the recent-file recycle Rus
 * version unless CommonFeatureOption.sIsVersionExp is set.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import com.coloros.common.utils.CommonFeatureOption
import com.oplus.smartsidebar.panelview.privivex.util.PriviVexUtil
import com.oplus.smartsidebar.utils.RusUtil

internal object RebuildDbAndRusTask : () -> Unit {

    override fun invoke() {
        PriviVexUtil.rebuildDBWhenFileExist()
        if (!CommonFeatureOption.sIsVersionExp) {
            RusUtil.checkRecentFileRecycleRusVersion()
        }
    }
}
