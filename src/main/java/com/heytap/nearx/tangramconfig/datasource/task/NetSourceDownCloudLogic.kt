/*
 * Binds a NetSourceDownCloudTask to BaseCloudLogic, typed from UpdateConfigItem to
 * SourceDownloadResult.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem

class NetSourceDownCloudLogic(
    task: NetSourceDownCloudTask
) : BaseCloudLogic<UpdateConfigItem, SourceDownloadResult>(
    task
)
