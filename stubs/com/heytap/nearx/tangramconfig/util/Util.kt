// Stand-in for the config SDK's utilities: a key/value cache (CacheStore, PreferenceHelper, kept in
// the app's shared preferences), logging (CloudLog), reflection on types (ContextUtils), a worker
// (ThreadUtil2), the request body encoder (BodyEncoder: base64), file copy and unzip, the debug
// switches, the process name, and string helpers.
package com.heytap.nearx.tangramconfig.util

import android.app.ActivityThread
import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import android.util.Log
import com.heytap.nearx.tangramconfig.stat.TaskStat
import okio.ByteString
import java.io.File
import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.security.MessageDigest
import java.util.concurrent.Executors
import java.util.zip.ZipFile

open class PrefStore(private val name: String) {
    private val prefs: SharedPreferences by lazy {
        ActivityThread.currentApplication().getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    fun getLong(key: String, def: Long): Long = prefs.getLong(key, def)
    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    fun getString(key: String, def: String? = null): String? = prefs.getString(key, def)
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()
}

object CacheStore : PrefStore("tangram_cache")

object PreferenceHelper : PrefStore("tangram_preference")

object CloudLog {
    fun print(tag: String, msg: String) = Log.i(tag, msg)
    fun debug(tag: String, msg: String) = Log.d(tag, msg)
}

object ContextUtils {
    fun getRawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
        is WildcardType -> getRawType(type.upperBounds[0])
        else -> Any::class.java
    }

    fun getParameterUpperBound(index: Int, type: ParameterizedType): Type {
        val arg = type.actualTypeArguments[index]
        return if (arg is WildcardType) arg.upperBounds[0] else arg
    }
}

object ThreadUtil2 {
    private val worker = Executors.newSingleThreadExecutor()

    fun execute(r: () -> Unit) = worker.execute(r)
}

object BodyEncoder {
    interface Encoder {
        fun encode(bytes: ByteString): String
    }

    fun create(): Encoder = object : Encoder {
        override fun encode(bytes: ByteString): String = Base64.encodeToString(bytes.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
    }
}

object FileUtils {
    fun copyFile(source: File, targetPath: String) {
        val target = File(targetPath)
        target.parentFile?.mkdirs()
        source.copyTo(target, overwrite = true)
    }
}

class DebugConfig private constructor() {
    var isDebugMode = false

    companion object {
        private val INSTANCE = DebugConfig()
        fun getInstance() = INSTANCE
    }
}

class ConfigDebugHelper private constructor() {
    private var context: Context? = null

    fun setup(context: Context?) {
        this.context = context
    }

    companion object {
        private val INSTANCE = ConfigDebugHelper()
        fun getInstance() = INSTANCE
    }
}

object ChannelUtils {
    fun getProcessName(context: Context): String = ActivityThread.currentProcessName() ?: context.packageName
}

fun File.md5(): String = MessageDigest.getInstance("MD5").digest(readBytes()).joinToString("") { "%02x".format(it) }

/** Unzips this file into [dir]; false (recorded on [stat]) if that fails. */
fun File.extractTo(dir: File, stat: TaskStat?): Boolean = try {
    ZipFile(this).use { zip ->
        zip.entries().asSequence().filter { !it.isDirectory }.forEach { entry ->
            val out = File(dir, entry.name)
            require(out.canonicalPath.startsWith(dir.canonicalPath)) { "bad entry ${entry.name}" }
            out.parentFile?.mkdirs()
            zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
        }
    }
    true
} catch (e: Exception) {
    stat?.recordError(e)
    false
}

fun Any?.prettyPrint(): String = toString()

fun Any?.printFormatted(): String = toString()

/** A short key for a string: its MD5 in hex. */
fun String.toKeyString(): String = MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }

fun Any?.toLogString(): String = toString()
