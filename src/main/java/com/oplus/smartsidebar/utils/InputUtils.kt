/*
 * Keeps the sidebar touch region consistent across the sidebar_scene_region secure setting, the
 * sidebarRegion field and a gesture monitor, and answers window-state queries. setSidebarRegion
 * and resetSidebarRegion feed putSidebarRegion, which writes the region string, mirrors a
 * successful write into sidebarRegion and, when area input is supported, pushes the rectangle
 * through updateSidebarRegion. Register, update and unregister all pass the same lazy
 * gestureRegionObserver, which forwards monitored MotionEvents to gestureRegionListener.
 */
package com.oplus.smartsidebar.utils

import android.graphics.Rect
import android.graphics.RectF
import android.os.OplusGestureMonitorManager
import android.util.Log
import android.view.MotionEvent
import android.view.OplusWindowManager
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import android.provider.Settings

object InputUtils {

    private const val TAG = "InputUtils"
    private const val FLAG_SIDEBAR = 0x10000001
    private const val SCENE_NAME_SIDEBAR = "sidebar"

    /**
     * Last region successfully written to the setting. It starts as 1,1,1,1, which differs from
     * the empty region, so a first request for 0,0,0,0 is not skipped as a repeat in
     * putSidebarRegion.
     */
    val sidebarRegion = Rect(1, 1, 1, 1)
    private val emptyRegion = Rect(0, 0, 0, 0)
    var gestureRegionListener: ((MotionEvent) -> Unit)? = null

    private val windowManager: OplusWindowManager by lazy {
        OplusWindowManager()
    }

    /**
     * One lazy instance, so register, update and unregister all refer to the same observer object;
     * entries whose "MotionEvent" value is missing or of another type are ignored.
     */
    private val gestureRegionObserver by lazy {
        OplusGestureMonitorManager.OnGestureRegionObserver { flags, data ->
            (data["MotionEvent"] as? MotionEvent)?.let {
                gestureRegionListener?.invoke(it)
            }
        }
    }

    val isSystemUiShieldBackGesture: Boolean by lazy {
        CalvoVoUtils.isMetaDataSupportByPackage("com.android.systemui", "sidebar_gesture_support")
    }

    /**
     * Evaluated once per process and cached; both the OSDK version check and the class lookup must
     * pass.
     */
    val isAreaInputSupported: Boolean by lazy {
        OsdkUtil.isOsdkVersionSupported(36, 35) && isOplusGestureMonitorAvailable()
    }

    //  OplusGestureMonitorManager 是否可用
    @JvmStatic
    fun isOplusGestureMonitorAvailable(): Boolean {
        // Probing by class name returns false, and logs, when the class is absent instead of
        // failing at first use.
        return runCatching {
            Class.forName("android.os.OplusGestureMonitorManager")
            true
        }
            .onFailure {
                DebugLog.e(TAG, "checkOplusGestureMonitorManager error ", it)
            }.getOrDefault(false)
    }

    /**
     * 判断侧边栏面板窗口是否显示
     *
     * @return 正在显示的面板窗口名，未显示时为 null
     */
    @JvmStatic
    fun getSidebarPanelWindowName(): String? {
        try {
            var windowName: String? = null
            // Both parts must hold: our own package has focus and a visible window carries one of
            // the three panel names. any stops at the first match, so windowName then holds that
            // matching name.
            val isSidebarPanelShowing = windowManager.currentFocus == App.sContext.packageName &&
                    windowManager.allVisibleWindowInfo?.any {
                        windowName = it.windowName
                        windowName == "ColorOSEdgeFloatAllAppPanel" ||
                                windowName == "SmartSidebarPriviVex" ||
                                windowName == "SmartSidebarFileBag"
                    } ?: false

            return if (isSidebarPanelShowing) {
                DebugLog.d(TAG, "is SidebarPanelShowing $windowName")
                windowName
            } else {
                null
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "isSidebarPanelShow", e)
        }
        return null
    }

    /**
     * 查询当前是否显示通知栏
     *
     * @return 通知栏显示状态
     */
    @JvmStatic
    fun isNotificationPanelShowing(): Boolean {
        try {
            // Requires systemui to hold focus and a visible NotificationShade window; a missing
            // window list counts as not showing.
            val isWindowShowing =
                windowManager.currentFocus == "com.android.systemui" &&
                        windowManager.allVisibleWindowInfo?.any {
                            it.windowName == "NotificationShade"
                        } ?: false

            if (isWindowShowing) {
                DebugLog.d(TAG, "is NotificationPanelShowing")
            }

            return isWindowShowing
        } catch (e: Exception) {
            DebugLog.e(TAG, "isNotificationPanelShow", e)
        }
        return false
    }

    /**
     * 检查是否支持抗误触能力
     */
    @JvmStatic
    fun isPreventMisTouchEnabled(): Boolean {
        // True only when the feature option is on and the systemui package declares the
        // sidebar_gesture_support metadata.
        return (CalvoVoFeatureOption.IS_PREVENT_MIS_TOUCH_SUPPORT && isSystemUiShieldBackGesture)
    }

    @JvmStatic
    fun registerSidebarRegion() {
        try {
            // Registers a single rectangle built from the current sidebarRegion; pair with
            // unregisterSidebarRegion, which passes the same observer.
            val regions = mutableListOf<RectF>()
            regions.add(RectF(sidebarRegion))
            OplusGestureMonitorManager.getInstance()
                .registerRegionInputEvent(gestureRegionObserver,
                    SCENE_NAME_SIDEBAR, FLAG_SIDEBAR, regions)
        } catch (e: Exception) {
            DebugLog.e(TAG, "registerRegionInputEvent", e)
        }
    }

    @JvmStatic
    fun resetSidebarRegion(): Boolean {
        // Passing true makes putSidebarRegion write zeros even when sidebarRegion is already
        // empty.
        return putSidebarRegion(Rect(0, 0, 0, 0), true)
    }

    @JvmStatic
    fun unregisterSidebarRegion() {
        try {
            OplusGestureMonitorManager.getInstance()
                .unregisterRegionInputEvent(gestureRegionObserver)
        } catch (e: Exception) {
            DebugLog.e(TAG, "unregisterRegionInputEvent", e)
        }
    }

    @JvmStatic
    fun updateSidebarRegion(rect: Rect) {
        try {
            val regions = mutableListOf<RectF>()
            // RectF(rect) copies the values, so later changes to the passed Rect do not alter the
            // list sent to the monitor.
            regions.add(RectF(rect))
            OplusGestureMonitorManager.getInstance()
                .updateRegionInputEvent(gestureRegionObserver, SCENE_NAME_SIDEBAR,
                    FLAG_SIDEBAR, regions)
        } catch (e: Exception) {
            DebugLog.e(TAG, "updateRegionInputEvent", e)
        }
    }

    @JvmStatic
    fun setSidebarRegion(left: Int, top: Int, right: Int, bottom: Int) {
        putSidebarRegion(Rect(left, top, right, bottom))
    }

    @JvmStatic
    @JvmOverloads
    fun putSidebarRegion(inputRegion: Rect, isSidebarRegionReset: Boolean = false): Boolean {
        // When the toggle state is not 1, a non-empty request writes zeros instead and, when the
        // write succeeds, records zeros in sidebarRegion. An empty request skips this branch.
        if (emptyRegion != inputRegion && CalvoVoSettingsValueProxy.getToggleState(App.sContext) != 1) {
            val result = Settings.Secure.putString(App.sContext.contentResolver, "sidebar_scene_region", "0 0 0 0")
            if (result) {
                sidebarRegion.set(emptyRegion)
            }
            if (isAreaInputSupported) {
                updateSidebarRegion(emptyRegion)
            }
            Log.d(
                TAG,
                """CalvoVoToggle is off putSettings :${emptyRegion.left} ${emptyRegion.top} ${emptyRegion.right} ${emptyRegion.bottom} setResult :$result"""
            )
            return result
        }
        // Example with area input supported: sidebarRegion 0,0,0,0 and a request of 0,100,40,900
        // writes "0 100 40 900", copies it into sidebarRegion and updates the monitor; sending the
        // same rectangle again skips the write and falls through to the repeat log, returning
        // true.
        if (CalvoVoFeatureOption.IS_GLOBAL_INPUT_SUPPORTED) {
            if (inputRegion != sidebarRegion || isSidebarRegionReset) {
                val value =
                    "${inputRegion.left} ${inputRegion.top} ${inputRegion.right} ${inputRegion.bottom}"
                val result = Settings.Secure.putString(App.sContext.contentResolver, "sidebar_scene_region", value)
                // sidebarRegion changes only on a successful write, so a failed write leaves the
                // old value and the next identical request retries.
                if (result) {
                    sidebarRegion.set(inputRegion)
                    if (isAreaInputSupported) {
                        updateSidebarRegion(sidebarRegion)
                    }

                }
                Log.d(TAG, "putSettings:$value  setResult:$result isAreaInput:$isAreaInputSupported")
                return result
            }
        } else {
            // Without global input support the setting is always cleared and sidebarRegion is left
            // untouched.
            val result = Settings.Secure.putString(
                App.sContext.contentResolver,
                "sidebar_scene_region",
                "${emptyRegion.left} ${emptyRegion.top} ${emptyRegion.right} ${emptyRegion.bottom}"
            )
            if (isAreaInputSupported) {
                updateSidebarRegion(emptyRegion)
            }
            DebugLog.d(
                TAG,
                "systemui is not supported sidebarGesture" +
                        ",systemui:${isSystemUiShieldBackGesture}" +
                        " framework:${CalvoVoFeatureOption.IS_PREVENT_MIS_TOUCH_SUPPORT}" +
                        " setResult:$result"
            )
            return true
        }

        DebugLog.d(TAG, "putSettings repeat! ${sidebarRegion.toShortString()}")
        return true
    }

}
