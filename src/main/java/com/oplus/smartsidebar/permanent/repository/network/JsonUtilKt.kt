/*
 * Wraps the shared GsonUtil.gson in String and Any extensions that log any exception and return
 * null or an empty string instead of throwing.
 */
package com.oplus.smartsidebar.permanent.repository.network

import com.coloros.calvovo.utils.DebugLog
import java.lang.reflect.Type

//将json字符串转化成java对象
internal fun <T> String.fromJson(type: Type): T? = try {
    GsonUtil.gson.fromJson<T>(this, type)
} catch (e: Exception) {
    DebugLog.e("GsonUtil", "toJson", e)
    null
}

//将java对象转化成json字符串
internal fun Any.toJson(): String = try {
    GsonUtil.gson.toJson(this)
} catch (e: Exception) {
    DebugLog.e("GsonUtil", "toJson", e)
    ""
}
