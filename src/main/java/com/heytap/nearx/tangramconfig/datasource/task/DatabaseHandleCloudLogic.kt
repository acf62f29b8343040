/*
 * Wraps a DatabaseHandleCloudTask in BaseCloudLogic, from a download result to a success-and-path
 * pair.
 */
package com.heytap.nearx.tangramconfig.datasource.task

class DatabaseHandleCloudLogic(task: DatabaseHandleCloudTask)
    : BaseCloudLogic<SourceDownloadResult, Pair<Boolean, String>>(task)
