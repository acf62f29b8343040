/*
 * Binds a PluginFileHandlerCloudTask to BaseCloudLogic, typed from SourceDownloadResult to
 * TapManifest.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.bean.TapManifest

class PluginFileHandlerLogic(
    task: PluginFileHandlerCloudTask
) : BaseCloudLogic<SourceDownloadResult, TapManifest>(
    task
)
