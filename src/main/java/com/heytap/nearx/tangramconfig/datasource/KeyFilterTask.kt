/*
 * Holds one batch of keys plus its creation time, which KeyFilterManager uses for expiry, and
 * decides whether a new batch is covered by it; matchesKeys may shrink the caller's list as a side
 * effect.
 */
package com.heytap.nearx.tangramconfig.datasource

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Description : Key过滤任务
 * 负责管理单个过滤任务的key列表
 */
class KeyFilterTask(
    private val keyList: List<String> = CopyOnWriteArrayList()
) {
    private val createdAt: Long = System.currentTimeMillis()

    /**
     * 判断是否匹配指定的keys
     * @param keys 另一个key列表
     * @return true表示匹配，false表示不匹配
     */
    fun matchesKeys(keys: CopyOnWriteArrayList<String>): Boolean {
        return when {
            // With equal sizes, the check only confirms that every own key appears in keys, and it
            // never trims them.
            keyList.size == keys.size -> {
                var allMatch = true
                for (i in keyList.indices) {
                    if (!keys.contains(keyList[i])) {
                        allMatch = false
                        break
                    }
                }
                allMatch
            }
            keys.containsAll(keyList) -> {
                // 当前任务的keys都被包含在新任务的keys中，清除新任务中已存在的keys
                // 注意：这里会直接修改传入的keys
                keys.removeAll(keyList.toSet())
                keys.isEmpty()
            }
            keyList.containsAll(keys) -> {
                // 新任务的keys都被包含在当前任务的keys中
                true
            }
            else -> {
                // 移除与当前任务重叠的keys，避免重复过滤
                val commonKeys = keys.intersect(keyList.toSet())
                // Example: own [a, b] and keys [a, c, d] give the common set {a}, leaving keys as
                // [c, d] and a false result.
                if (commonKeys.isNotEmpty()) {
                    keys.removeAll(commonKeys)
                }
                false
            }
        }
    }

    /**
     * 获取任务创建时间
     * @return 创建时间戳
     */
    fun getCreatedAt(): Long = createdAt
}
