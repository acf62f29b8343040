/*
 * Deduplicates key batches that arrive within a short window. addFilter records the first batch as
 * a KeyFilterTask; while tasks are live, it answers later batches with null when they are covered,
 * or with only their uncovered keys. Tasks older than TIME_OUT milliseconds are pruned before each
 * check, and removeMatchingTasks lets callers drop tasks early. addFilter is synchronized but the
 * other two methods are not; the copy-on-write list lets them remove entries while others iterate.
 */
package com.heytap.nearx.tangramconfig.datasource

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Description : Key过滤管理器
 * 负责管理key过滤任务的生命周期和调度
 */
class KeyFilterManager(controller: TangramConfigCtrl) {
    /**
     * Compared against differences of currentTimeMillis, so tasks live 5000 ms.
     */
    private val TIME_OUT = 5000
    private val filterTasks = CopyOnWriteArrayList<KeyFilterTask>()
    
    private val logger = controller.logger

    fun logDebug(log: Any, tag: String = "DataSource") {
        logger.debug(tag, log.toString())
    }

    /**
     * 移除匹配的任务
     * @param keys 要移除的keys
     */
    fun removeMatchingTasks(keys: List<String>) {
        if (filterTasks.isEmpty()) return

        try {
            val matchKeys = CopyOnWriteArrayList<String>()
            matchKeys.addAll(keys)

            // matchesKeys may strip overlapping keys from matchKeys, so later tasks are compared
            // with the trimmed list.
            filterTasks.forEach { task ->
                if (task.matchesKeys(matchKeys)) {
                    logDebug("清除 $keys 任务")
                    filterTasks.remove(task)
                }
            }
        } catch (e: Exception) {
            // 忽略异常
        }
    }

    /**
     * 添加Key过滤任务
     * @param keys 要过滤的keys
     * @return 过滤后的keys列表，null表示keys为空或已存在相同任务
     */
    @Synchronized
    fun addFilter(keys: List<String>): List<String>? {
        if (keys.isEmpty()) return null
        
        return runCatching {
            logDebug("开始过滤 $keys 信息")
            
            val keysList = CopyOnWriteArrayList<String>()
            
            val tempList = ArrayList<String>()
            // Drops empty strings; a batch of only empty keys becomes an empty list.
            for (key in keys) {
                if (!key.isNullOrEmpty()) {
                    tempList.add(key)
                }
            }
            
            // 将过滤后的结果添加到CopyOnWriteArrayList中
            for (key in tempList) {
                keysList.add(key)
            }
            
            removeExpiredTasks()

            // Example: with a live task [a, b], the batch [a] returns null and [a, b, c] returns
            // [c]; neither batch is stored as a task.
            if (filterTasks.isNotEmpty()) {
                // 检查是否已存在相同的过滤任务
                for (task in filterTasks) {
                    if (task.matchesKeys(keysList)) {
                        logDebug("已经存在 $keys 任务")
                        return null
                    }
                }
                logDebug("新增加筛选 $keysList 任务")
                // 将CopyOnWriteArrayList转换为List后返回
                return keysList.toList()
            }

            // 创建新任务并直接加入列表
            val newTask = KeyFilterTask(keysList)
            // This is reached only when no task exists, so only the first request in a window is
            // stored.
            filterTasks.add(newTask)

            logDebug("新增加 $keys 任务")
            removeExpiredTasks()
            
            // 创建返回结果的过滤列表
            val resultList = CopyOnWriteArrayList<String>()
            
            // Rebuilt from the original keys, so the result has the same non-empty keys as the
            // stored task, in input order, but is a separate list.
            val resultTempList = ArrayList<String>()
            for (key in keys) {
                if (!key.isNullOrEmpty()) {
                    resultTempList.add(key)
                }
            }
            
            // 将过滤后的结果添加到CopyOnWriteArrayList中
            for (key in resultTempList) {
                resultList.add(key)
            }
            
            logDebug("新增加过滤 ${resultList.toList()} 任务")
            // 返回过滤后的keys
            resultList.toList()
        }.getOrElse { e ->
            logDebug("未处理 $e 任务")
            logDebug("未处理 $keys 任务")
            // 出现异常时回退到原始keys列表
            keys
        }
    }
    
    /**
     * 清理过期任务
     */
    fun removeExpiredTasks() {
        if (filterTasks.isEmpty()) return

        try {
            // Only tasks strictly older than TIME_OUT are removed; a task exactly 5000 ms old
            // survives this pass.
            val expiredTasks = filterTasks.filter { task ->
                System.currentTimeMillis() - task.getCreatedAt() > TIME_OUT
            }

            expiredTasks.forEach { task ->
                logDebug("清除超时 $task 任务")
                filterTasks.remove(task)
            }
        } catch (e: Exception) {
            // 忽略异常
        }
    }
}
