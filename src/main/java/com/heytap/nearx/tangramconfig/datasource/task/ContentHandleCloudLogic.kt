/*
 * Wraps a ContentHandleCloudTask in BaseCloudLogic, typed from UpdateConfigItem input to
 * SourceDownloadResult output.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem

class ContentHandleCloudLogic(task: ContentHandleCloudTask)
    : BaseCloudLogic<UpdateConfigItem, SourceDownloadResult>(task)
