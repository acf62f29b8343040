/*
 * Decides whether the sidebar offers a GT mode toggle and drives that mode through broadcasts to
 * the com.oplus.gtmode package. init must run first: it sets sGTSupport only for the system user
 * on a device with either video feature flag and an installed GtmodeActivity. isSupportGtMode then
 * combines that value with a global feature option. setTopPackage records the foreground package
 * only while support holds, and showGtView checks that package, or the live top component when it
 * is empty, against a fixed list of video apps. switchGtMode and sendGtmodeVideoState send
 * permission-guarded broadcasts, while isGTModeOn reads the system setting.
 */
package com.oplus.smartsidebar.panelview.calvovo.utils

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
import com.oplus.smartsidebar.utils.ResourceUtil
import compat.UserHandleCompat

class GtUtil {
    companion object {
        val TAG = "GtUtil"

        const val GT_SWITCH_ACTION = "com.oplus.gt.switch"
        const val GT_STTINGS = "gt_mode_state_setting"

        /**
         * Volatile so that a value written by init is seen by other threads calling
         * isSupportGtMode; it stays false until init runs.
         */
        @Volatile
        var sGTSupport = false
        /**
         * Written only while GT mode is supported; when null or empty, showGtView falls back to
         * querying the live top component.
         */
        @Volatile
        var sTopPackage: String? = null
        const val GT_CLICK_POSITION = -100

        /**
         * Matched by exact string equality in showGtView and isGTPackage.
         */
        val GT_PACKAGE_LIST = arrayOf(
            "com.heytap.yoli",
             "com.tencent.qqlive",
             "com.youku.phone",
             "com.hunantv.imgo.activity",
             "tv.danmaku.bili",
             "com.google.android.youtube")

        const val COMPONENT_SAFE_PERMISSION: String = "oplus.permission.OPLUS_COMPONENT_SAFE"
        const val COMPONENT_SAFE_OPPO_PERMISSIN =  "oppo.permission.OPPO_COMPONENT_SAFE"

        fun getGtViewSize(): Int {
            return 1
        }

        /**
         * Ignored when GT mode is unsupported, so any earlier value stays in place.
         */
        fun setTopPackage(topPackage: String?) {
            if (isSupportGtMode()) {
                this.sTopPackage = topPackage
            }
        }

        fun showGtView(): Boolean {
            if (!isSupportGtMode()) {
                return false
            } else {
                // A null or empty stored package falls back to the current top component. A null
                // component becomes "", which is not in the list, so the result is false.
                return if (TextUtils.isEmpty(sTopPackage)) {
                    val pkg  = CalvoVoUtils.getTopComponentName()?.packageName ?: ""
                    GT_PACKAGE_LIST.contains(pkg)
                } else {
                    GT_PACKAGE_LIST.contains(sTopPackage)
                }
            }
        }

        fun isGTPackage(pkg: String): Boolean {
            return GT_PACKAGE_LIST.contains(pkg)
        }

        fun init(context: Context) {
            // If reading the current user throws, the user is treated as the main user, so the
            // feature and app checks alone decide support.
            val isMainUser = try {
                UserHandleCompat.getCurrentUser() == UserHandleCompat.USER_SYSTEM
            } catch (e: Exception) {
                DebugLog.e(TAG, "init error ${e.message}")
                true
            }
            // All three conditions must hold; for example, a secondary user is never marked as
            // supported.
            sGTSupport = isMainUser && isSupportVideoFeature() && isSupportGTapp(context)
            DebugLog.d(TAG, "sGTSupport $sGTSupport mainUser:$isMainUser")
        }

        private fun isSupportVideoFeature(): Boolean {
            val videoSr : Boolean = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.video.sr_support")
            val videoOsie: Boolean = OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.video.osie_support")
            DebugLog.d(TAG, "videoOsie $videoOsie videoSr:$videoSr")
            return videoSr || videoOsie
        }

        private fun isSupportGTapp(context: Context): Boolean {
            val pm: PackageManager = context.packageManager
            // Check if the intent can be visited
            val gtModeIntent = Intent().apply {
                setClassName(
                    "com.oplus.gtmode",
                    "com.oplus.gtmode.GtmodeActivity"
                )
            }
            // resolveActivity returns null when no activity matches the explicit component, which
            // means the GT app is not installed.
            val result = pm.resolveActivity(gtModeIntent, 0) != null
            DebugLog.d(TAG, "isSupportGTapp $result")
            return result
        }

        fun isSupportGtMode(): Boolean {
            return CommonFeatureOption.sFeatureSupportGTMode && sGTSupport
        }

        fun switchGtMode(context: Context?, isOpenGTMode: Boolean) {
            var intent = Intent()
            if (isOpenGTMode) {
                intent.action = "oplus.intent.action.GT_OPEN"
            } else {
                intent.action = "oplus.intent.action.GT_CLOSE"
            }
            intent.putExtra("source_pkg", "sidebar")
            // The landscape animation extra is added only when the screen is not in portrait.
            if(!ResourceUtil.isPortrait()) intent.putExtra("show_video_anim", "landscape")
            intent.component = ComponentName(
                "com.oplus.gtmode",
                "com.oplus.gtmode.receiver.GtmodeBatteryReceiver"
            )
            // Only receivers holding this permission get the broadcast; a null context sends
            // nothing.
            context?.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE")
        }

        fun isGTModeOn(context: Context?): Boolean {
            // A missing setting defaults to 0, and only the value 1 counts as on.
            return Settings.System.getInt(context?.contentResolver, GT_STTINGS, 0) == 1
        }

        fun sendGtmodeVideoState(context: Context ){
            var intent = Intent()
            intent.action = "oplus.intent.action.GT_VIDEO_OPEN"
            intent.putExtra("source_pkg", "sidebar")
            intent.component = ComponentName(
                "com.oplus.gtmode",
                "com.oplus.gtmode.receiver.GtmodeBatteryReceiver"
            )
            context.sendBroadcast(intent, COMPONENT_SAFE_PERMISSION)
        }
    }
}
