/*
 * Wraps a FileHandleCloudTask in BaseCloudLogic, from a download result to the final file path.
 */
package com.heytap.nearx.tangramconfig.datasource.task

class FileHandleCloudLogic(task: FileHandleCloudTask)
    : BaseCloudLogic<SourceDownloadResult, String>(task)
