/*
 * Bridges the remote-config library's Logger2 log hook to the tracker's own logger. Each of the
 * five level methods passes the tag, format, throwable and argument array to the matching
 * LogHolder.logger method, wrapped in FeatureUtil.execute. BaseControl installs one instance on
 * every TangramConfigCtrl it builds.
 */
package com.oplus.nearx.track.internal.remoteconfig

import logging.Logger2
import com.oplus.nearx.track.internal.common.content.FeatureUtil
import com.oplus.nearx.track.internal.utils.LogHolder

class CloudConfigLogHook : Logger2.LogHook {
    override fun info(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
        FeatureUtil.execute {
            LogHolder.logger.info(tag, format, throwable, args)
        }
        // true is returned without checking the forwarded call, whatever FeatureUtil.execute does
        // with the block.
        return true
    }

    override fun warn(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
        FeatureUtil.execute {
            LogHolder.logger.warn(tag, format, throwable, args)
        }
        return true
    }

    override fun error(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
        FeatureUtil.execute {
            LogHolder.logger.error(tag, format, throwable, args)
        }
        return true
    }

    override fun verbose(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
        FeatureUtil.execute {
            LogHolder.logger.verbose(tag, format, throwable, args)
        }
        return true
    }

    override fun debug(tag: String, format: String, throwable: Throwable?, vararg args: Any?): Boolean {
        FeatureUtil.execute {
            LogHolder.logger.debug(tag, format, throwable, args)
        }
        return true
    }
}
