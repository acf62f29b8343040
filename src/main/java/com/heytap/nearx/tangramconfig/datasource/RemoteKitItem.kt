/*
 * Pairs an optional source download result with its config item; both start as null.
 */
package com.heytap.nearx.tangramconfig.datasource

import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.task.SourceDownloadResult

data class RemoteKitItem(
    var sourceDownRet: SourceDownloadResult? = null,
    var updateConfigItem: UpdateConfigItem? = null
)
