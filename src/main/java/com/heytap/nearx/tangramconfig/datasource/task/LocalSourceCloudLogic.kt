package com.heytap.nearx.tangramconfig.datasource.task

import java.io.InputStream

/**
 * Runs the local package task through the shared base logic.
 */
class LocalSourceCloudLogic(task: LocalSourceCloudTask)
    : BaseCloudLogic<InputStream?, SourceDownloadResult>(task)
