// Stand-in for the config SDK's logger (Logger2) and its simple form (Logger): the platform log,
// with an optional hook that may take the lines over.
package logging

import android.util.Log

class Logger2(private var hook: LogHook? = null) {
    interface LogHook {
        fun info(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean
        fun warn(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean
        fun error(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean
        fun verbose(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean
        fun debug(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean
    }

    fun setHook(hook: LogHook?) {
        this.hook = hook
    }

    fun debug(tag: String, msg: String) {
        if (hook?.debug(tag, msg, null) != true) Log.d(tag, msg)
    }

    fun info(tag: String, msg: String) {
        if (hook?.info(tag, msg, null) != true) Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        if (hook?.warn(tag, msg, null) != true) Log.w(tag, msg)
    }

    fun error(tag: String, msg: String) {
        if (hook?.error(tag, msg, null) != true) Log.e(tag, msg)
    }
}

class Logger(private val logger2: Logger2) {
    fun log(tag: String, msg: String) = logger2.debug(tag, msg)
}
