/*
 * Combines CloudConfigApi and ErrorHandler into one interface and adds a factory that builds a
 * TaskStat for each UpdateConfigItem.
 */
package com.heytap.nearx.tangramconfig.datasource

import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.stat.TaskStat
import api.CloudConfigApi
import api.ErrorHandler

interface ConfigDataSource2 : CloudConfigApi, ErrorHandler {
    /**
     * 日志统计
     */
    fun createStat(configProduct: UpdateConfigItem): TaskStat
}
