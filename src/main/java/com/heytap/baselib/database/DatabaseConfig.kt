/*
 * An immutable holder for database settings: name, version, table classes, downgrade flag and
 * downgrade callback. Both secondary constructors disable downgrade.
 */
package com.heytap.baselib.database

import callback.DowngradeCallback

/**
 * 数据库的配置参数
 */
class DatabaseConfig(
    /**
     * 数据库的名字
     */
    val dbName: String,

    /**
     * 数据库的版本
     */
    val version: Int,

    /**
     * 数据库表对应的类
     */
    val dbTableClasses:Array<Class<*>>,

    /**
     * 是否允许降级。
     * 默认值为false
     */
    val downgradeEnabled:Boolean,

    /**
     * 降级回调。
     */
    val mDowngradeCallback: DowngradeCallback,
) {
    /**
     * Uses a new default DowngradeCallback.
     */
    constructor(dbName: String, version: Int, dbTableClasses: Array<Class<*>>) :
            this(dbName, version, dbTableClasses, false, DowngradeCallback())

    /**
     * Keeps the caller's callback, although downgrade stays disabled.
     */
    constructor(
        dbName: String,
        version: Int,
        dbTableClasses: Array<Class<*>>,
        mDowngradeCallback: DowngradeCallback
    ) : this(dbName, version, dbTableClasses, false, mDowngradeCallback)
}
