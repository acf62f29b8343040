/*
 * Holds static helpers for GT video mode. init computes a support flag from three checks: the
 * current user is the main user, the device has a video feature, and the GT mode activity
 * resolves. Other helpers read the GT mode setting, cache the top package name and decide from an
 * allowlist of video apps whether to show the GT entry. They also send explicit broadcasts to the
 * GT mode receiver, guarded by a permission, to open or close the mode or report that video has
 * started.
 */
package com.oplus.view.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.text.TextUtils
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.content.OplusFeatureConfigManager
import user.UserHandleHelper

class GtUtil {
    companion object {
        val TAG = "GtUtil"
        const val GT_SWITCH_ACTION = "com.oplus.gt.switch"
        const val COMPONENT_SAFE_PERMISSION = "oplus.permission.OPLUS_COMPONENT_SAFE"
        const val COMPONENT_SAFE_OPPO_PERMISSIN = "oppo.permission.OPPO_COMPONENT_SAFE"
        /**
         * Settings.System key read by isGTModeOn; a value of 1 means on.
         */
        const val GT_STTINGS = "gt_mode_state_setting"

        /**
         * 所有支持的视频软件
         */
        val GT_PACKAGE_LIST = arrayOf(
            "com.heytap.yoli", "com.tencent.qqlive", "com.youku.phone",
            "com.hunantv.imgo.activity", "tv.danmaku.bili", "com.google.android.youtube"
        )

        /**
         * 是否支持GT模式 可用 组合条件取得
         */
        @Volatile
        var sGTSupport = false

        /**
         * Set only through setTopPackage and only while GT mode is supported; showGtView prefers
         * it over querying the top component.
         */
        @Volatile
        var sTopPackage: String? = null

        /**
         * Must run before isSupportGtMode can return true, since sGTSupport starts false; if the
         * current user cannot be queried, the user is treated as the main user.
         */
        fun init(context: Context) {
            var isMainUser: Boolean
            try {
                isMainUser = UserHandleHelper.getCurrentUser() == UserHandleHelper.MAIN_USER
            } catch (e: Exception) {
                DebugLog.e(TAG, "init error ${e.message}")
                isMainUser = true
            }
            sGTSupport = isMainUser && isSupportVideoFeature() && isSupportGTapp(context)
            DebugLog.d(TAG, "sGTSupport $sGTSupport mainUser:$isMainUser")
        }

        /**
         * A non-null result from resolveActivity means the GT mode activity is installed and can
         * be resolved.
         */
        private fun isSupportGTapp(context: Context): Boolean {
            val packageManager: PackageManager = context.packageManager
            val intent = Intent()
            intent.setClassName("com.oplus.gtmode", "com.oplus.gtmode.GtmodeActivity")
            val activityInfo = packageManager.resolveActivity(intent, 0)
            val result = activityInfo != null
            DebugLog.d(TAG, "isSupportGTapp $result")
            return result
        }

        /**
         * 是否支持视频相关特性
         */
        private fun isSupportVideoFeature(): Boolean {
            // Either of the two feature flags is enough for support.
            val videoSr =
                OplusFeatureConfigManager.getInstance()
                    .hasFeature("oplus.software.video.sr_support")
            val videoOsie =
                OplusFeatureConfigManager.getInstance()
                    .hasFeature("oplus.software.video.osie_support")
            DebugLog.d(TAG, "videoOsie $videoOsie videoSr:$videoSr")
            return videoSr || videoOsie
        }

        /**
         * 当前 是否 开启gt模式
         */
        fun isGTModeOn(context: Context?): Boolean {
            // A missing setting falls back to 0, so it counts as off; any value other than 1 is
            // also off.
            return Settings.System.getInt(context?.contentResolver, GT_STTINGS, 0) == 1
        }

        const val GT_CLICK_POSITION = -100

        /**
         * 当前传入包名是否在 GT_PACKAGE_LIST 中
         *
         * @return true 在 GT_PACKAGE_LIST 中
         */
        fun isGTPackage(pkg: String): Boolean {
            // Exact, case-sensitive match against the allowlist.
            return GT_PACKAGE_LIST.contains(pkg)
        }

        /**
         * 是否支持gt模式
         */
        fun isSupportGtMode(): Boolean {
            // Requires both the common feature option and the runtime flag computed by init.
            return CommonFeatureOption.sFeatureSupportGTMode && sGTSupport
        }

        /**
         *  发送广播：通知GT视频模式，当前视频开播
         */
        fun sendGtmodeVideoState(context: Context) {
            // Explicit-component broadcast; only a receiver holding COMPONENT_SAFE_PERMISSION gets
            // it.
            val intent = Intent()
            intent.action = "oplus.intent.action.GT_VIDEO_OPEN"
            intent.putExtra("source_pkg", "sidebar")
            intent.component = ComponentName(
                "com.oplus.gtmode",
                "com.oplus.gtmode.receiver.GtmodeBatteryReceiver"
            )
            context.sendBroadcast(intent, COMPONENT_SAFE_PERMISSION)
        }

        /**
         * 缓存topPackage信息
         */
        fun setTopPackage(pkgName: String?) {
            // When GT mode is unsupported the call is ignored, so the cached value stays as it
            // was.
            if (isSupportGtMode()) {
                sTopPackage = pkgName
            }
        }

        /**
         * 控制是否在可以使用的app中显示
         */
        fun showGtView(): Boolean {
            // An empty cache falls back to the current top component; a null component becomes an
            // empty name, which is not in the list, so the result is false.
            return if (isSupportGtMode()) {
                if (TextUtils.isEmpty(sTopPackage)) {
                    val cn = CalvoVoUtils.getTopComponentName()
                    val packageName = cn?.packageName ?: ""
                    isGTPackage(packageName)
                } else {
                    GT_PACKAGE_LIST.contains(sTopPackage)
                }
            } else {
                false
            }
        }

        /**
         *  GT模式下显示的gt item 个数
         */
        fun getGtViewSize(): Int {
            return 1
        }

        /**
         * The extra marking landscape is added only when the screen is not portrait; with a null
         * context nothing is sent.
         */
        fun switchGtMode(context: Context?, isOpen: Boolean) {
            val intent = Intent()
            if (isOpen) {
                intent.action = "oplus.intent.action.GT_OPEN"
            } else {
                intent.action = "oplus.intent.action.GT_CLOSE"
            }
            intent.putExtra("source_pkg", "sidebar")
            if (!ResourceUtil.isPortrait()) {
                intent.putExtra("show_video_anim", "landscape")
            }
            intent.component = ComponentName(
                "com.oplus.gtmode",
                "com.oplus.gtmode.receiver.GtmodeBatteryReceiver"
            )
            context?.sendBroadcast(intent, COMPONENT_SAFE_PERMISSION)
        }

    }
}
