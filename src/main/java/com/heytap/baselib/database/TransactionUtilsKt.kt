package com.heytap.baselib.database

import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * 这是一个用于安全地结束数据库事务的扩展函数。
 * 如果在尝试结束事务时发生异常，它会被捕获并忽略。
 */
fun SupportSQLiteDatabase.endTransactionSafety() {
    // 这里使用了try-catch语句来捕获可能发生的Throwable异常
    try {
        // 如果当前事务仍然处于激活状态
        if (inTransaction()) {
            // 则结束当前事务
            endTransaction()
        }
    } catch (e: Throwable) {
        // 如果在尝试结束事务时发生异常，异常将会被捕获并且是被忽略的
    }
}
