package com.oplus.repository.database

/**
 * 用于显示
 */
data class ShortcutDisplayBean(
    var id: Long? = 0L, //快捷指令的唯一id
    var name: String? = "", //快捷指令名称,键值
    var aliasName: String? = "" //快捷指令重命名
)
