/*
 * Turns taps on sidebar entries into launches of shortcuts, ordinary apps, built-in tools and this
 * app's own settings screen. For an app, startNormalApp builds a MAIN/LAUNCHER intent for the
 * package and lets checkSpecialPackage rewrite it for two packages. It then sets the first
 * resolved activity as the component and chooses between startActivityAsZoomWindow and
 * startActivity. Shortcut, app and tool launches run inside runDelayed blocks that catch their own
 * exceptions, while the settings launch runs directly in the caller. Cloned entries launch as user
 * 999; all others use the value of ActivityManagerNative.b().
 */
package com.oplus.view.utils

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.compat.app.ActivityManagerNative
import com.oplus.view.data.entrybeans.ToolEntryHelper
import com.oplus.view.data.entrybeans.models.beans.EntryBean
import com.oplus.zoomwindow.OplusZoomWindowManager
import failure.ShortcutQueryException
import shortcut.ShortcutLauncher
import starter.ActivityLauncher
import userhandle.UserHandleHelper
import worker.runDelayed
import java.util.concurrent.atomic.AtomicBoolean

object PageRoutUtils {
    private const val TAG = "PageRoutUtils"
    private const val ACTION_CONTACTS = "com.android.contacts.action.LIST_DEFAULT"
    private const val EXTRA_START_MODE = "start_mode"
    private const val VALUE_START_MODE_FLOAT_WINDOW = "start_mode_float_window"
    private const val EXTRA_SOURCE = "source"
    private const val VALUE_FROM_START_SIDEBAR = "from_smart_sidebar"
    private const val ACTION_CALCULATOR = "coloros.intent.action.CALCULATOR"
    private const val OPLUS_ACTION_CALCULATOR = "oplus.intent.action.CALCULATOR"
    private const val KEY_SPLASH_SCREEN_STYLE = "android.activity.splashScreenStyle"

    // 计算器通过该metaData声明支持以子窗启动
    private const val CALCULATOR_ZOOM_MATA_DATA = "calculator_zoom"

    private const val CALVOVO_SETTING_ACTION = "oppo.intent.action.CALVOVO"
    private const val CALVOVO_SETTING_ACTION_PHONE = "oppo.intent.action.CALVOVO.PHONE"
    /**
     * onSettingBtnClicked compares the top activity against this class name, so it must match the
     * privacy activity's full name exactly.
     */
    private const val CALVOVO_NETWORK_ACTIVITY =
        "com.oplus.calvovo.settings.NetWorkPrivacyPolicyActivity"

    /**
     * 点击图标，启动shortcut
     * @param bean
     */
    @JvmStatic
    fun startShortcut(bean: EntryBean) {
        runDelayed {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "handleShortcut", bean.toString())
            }
            try {
                // This user lookup is inside the try, so a failure here is logged like a launch
                // failure.
                val curUser = if (bean.isCloned) 999 else
                    ActivityManagerNative.b()
                // Passed as the options argument of ShortcutLauncher.start.
                val bdl = Bundle().apply {
                    putBoolean(
                        "android.pendingIntent.backgroundActivityAllowedByPermission",
                        true
                    )
                }
                // The shortcut id is the alias with the "<pkg>_" prefix removed: pkg "a.b" and
                // alias "a.b_scan" give "scan". An alias without that prefix is passed whole,
                // because substringAfter returns the original string when the delimiter is
                // missing.
                ShortcutLauncher.start(
                    bean.pkg,
                    bean.alias.substringAfter(bean.pkg + "_"),
                    null,
                    bdl,
                    UserHandleHelper.getUserHandle(curUser)
                )
            } catch (e: Exception) {
                // Every exception is logged and swallowed, so a failed shortcut has no effect the
                // caller can see.
                DebugLog.e(TAG, "Failed to start shortcut", e)
            }
        }
    }

    /**
     * 判断包名，是否需要做一些特殊配置
     */
    @JvmStatic
    private fun checkSpecialPackage(pkg: String, intent: Intent, bean: EntryBean) {
        // Only these two packages are changed; any other intent is left exactly as built. Contacts
        // drops the LAUNCHER category and switches to the list action, keeping the package
        // restriction.
        if ("com.android.contacts" == pkg) {
            intent.removeCategory(Intent.CATEGORY_LAUNCHER)
            intent.action = ACTION_CONTACTS
        } else if ("com.coloros.calculator" == pkg) {
            // Any result other than true counts as no metadata support.
            val metaDataSupportZoom = CalvoVoUtils.isMetaDataSupportByPackage(
                "com.coloros.calculator",
                CALCULATOR_ZOOM_MATA_DATA
            ) == true
            val systemSupportZoom = CalvoVoUtils.isSupportZoomWindow(bean, null)
            DebugLog.w(
                TAG, "checkSpecialPackage package=" + pkg
                        + " metaDataSupportZoom=" + metaDataSupportZoom
                        + " systemSupportZoom=" + systemSupportZoom
            )
            // The calculator keeps the plain launcher intent only when both checks pass. For
            // example, metadata true and system support false still rewrites it into the
            // float-window start.
            if (!metaDataSupportZoom || !systemSupportZoom) {
                // 当前版本的计算器设置了该mateData且系统版本支持启动子窗，才考虑以子窗启动，否则遵循原规则
                intent.removeCategory(Intent.CATEGORY_LAUNCHER)
                // OS versions greater than 21 get OPLUS_ACTION_CALCULATOR; 21 and below get the
                // older action.
                intent.action =
                    if (CalvoVoUtils.getOsVersion() > 21) OPLUS_ACTION_CALCULATOR else ACTION_CALCULATOR
                intent.putExtra(EXTRA_START_MODE, VALUE_START_MODE_FLOAT_WINDOW)
                intent.putExtra(EXTRA_SOURCE, VALUE_FROM_START_SIDEBAR)
            }
        }
    }

    /**
     * 启动应用
     */
    @JvmStatic
    fun startNormalApp(bean: EntryBean) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "handleApp", "bean = $bean")
        }
        // An empty package returns before the pinned check or any intent is built.
        if (TextUtils.isEmpty(bean.pkg)) {
            return
        }
        if (CalvoVoUtils.isActivityPinned(App.sContext)) {
            // 屏幕固定时不响应点击事件
            if (DebugLog.isDebuggable()) {
                DebugLog.d(
                    TAG, "handleApp", CalvoVoUtils.formatPkgName(bean.pkg) + " is pinned, return!"
                )
            }
            return
        }

        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.setPackage(bean.pkg)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // Runs before the flags and the activity query, so the query resolves the rewritten action
        // for contacts or the calculator.
        checkSpecialPackage(bean.pkg, intent, bean)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        @SuppressLint("QueryPermissionsNeeded") val resolveList =
            App.sContext.packageManager.queryIntentActivities(intent, 0)
        if (resolveList.isNotEmpty()) {
            // The first match wins. If nothing resolves, the intent keeps only its package and is
            // still launched below.
            intent.component = ComponentName(bean.pkg, resolveList[0].activityInfo.name)
        } else {
            DebugLog.d(TAG, "handleApp() queryIntentActivities failed")
        }

        // Out-parameter filled by isAlreadyOpenedInTop, and read at the zoom decision even when
        // that call returned false.
        val isAlreadyOpened = AtomicBoolean(false)
        if (CalvoVoUtils.isAlreadyOpenedInTop(bean.pkg, bean.isCloned, isAlreadyOpened)) {
            DebugLog.d(TAG, "handleApp() the handle app is already opened")
            return
        } else if (!CommonFeatureOption.sIsSystemSplitScreen && CalvoVoUtils.isInMultiWindowMode()) {
            DebugLog.w(TAG, "handleApp() is already in split mode, cannot split screen")
            return
        }

        // A zoom window is used only if the app was not flagged as already opened and zoom is
        // supported; otherwise it is a normal start.
        if (!isAlreadyOpened.get() && CalvoVoUtils.isSupportZoomWindow(bean, null)) {
            DebugLog.d(
                TAG, "handleApp()" + " start zoomWindow: "
                        + CalvoVoUtils.formatPkgName(bean.pkg)
            )
            startActivityAsZoomWindow(intent, bean.isCloned)
        } else {
            DebugLog.d(
                TAG, "handleApp()" + " start activity: "
                        + CalvoVoUtils.formatPkgName(bean.pkg)
            )
            startActivity(intent, bean.isCloned)
        }
    }

    @JvmStatic
    private fun startActivityAsZoomWindow(intent: Intent, cloned: Boolean) {
        runDelayed {
            // The window-mode and splash-style values go unchanged to startZoomWindow, together
            // with this app's package name as caller.
            val options = Bundle()
            options.putInt("extra_window_mode", 100)
            options.putInt(KEY_SPLASH_SCREEN_STYLE, 1)
            try {
                val userId =
                    if (cloned) 999 else ActivityManagerNative.b()
                OplusZoomWindowManager.getInstance()
                    .startZoomWindow(intent, options, userId, App.sContext.packageName)
            } catch (e: Exception) {
                // Only the message is logged, not the stack trace.
                DebugLog.e(TAG, "startActivityAsZoomWindow exception: " + e.message)
            }
        }
    }

    @JvmStatic
    private fun startActivity(intent: Intent, cloned: Boolean) {
        runDelayed {
            // Only ShortcutQueryException is caught here; other exceptions leave the runDelayed
            // block.
            try {
                val curUser = if (cloned) 999 else
                    ActivityManagerNative.b()
                // The intent's own extras also serve as the options bundle, so the calculator's
                // start_mode and source extras appear in both.
                ActivityLauncher.startActivityAsUser(
                    intent, intent.extras,
                    UserHandleHelper.getUserHandle(curUser)
                )
            } catch (e: ShortcutQueryException) {
                DebugLog.e(TAG, "startActivity", e)
            }
        }
    }

    /**
     * 系统工具栏 启动activity
     * @param bean
     */
    @JvmStatic
    fun startSysTool(bean: EntryBean) {
        runDelayed {
            try {
                // A null helper or an alias with no matching tool makes the tap a silent no-op.
                val toolEntryHelper = ToolEntryHelper.getActiveInstance()
                val tool = toolEntryHelper?.getToolByAlias(bean.alias)
                if (tool != null) {
                    // The click type is set before onClick so the callback sees this entry's type.
                    tool.setmClickType(bean.clickType)
                    tool.callback.onClick(null, null, false)
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, bean.label + " startLoacalTool", e)
            }
        }
    }

    /**
     * 点击设置图标
     */
    @JvmStatic
    fun onSettingBtnClicked() {
        DebugLog.d(TAG, "onLaunchSettingActivity")
        val self = App.sContext.packageName
        val top = CalvoVoUtils.getTopComponentName()
        // 自身已在顶部且顶部不是网络隐私对话框时，不需要跳转到侧边栏设置
        if (self == top?.packageName && CALVOVO_NETWORK_ACTIVITY != CalvoVoUtils.getTopActivity()) {
            return
        }
        // A phone in landscape (not portrait, not tablet, not unfolded) gets the phone-style
        // settings action; every other case gets the default one.
        val intent: Intent = if (!ResourceUtil.isPortrait() && !ResourceUtil.isTablet() &&
            !ResourceUtil.isUnFoldScreen()
        ) {
            DebugLog.d(TAG, "start landSpace phone style activity")
            Intent(CALVOVO_SETTING_ACTION_PHONE)
        } else {
            Intent(CALVOVO_SETTING_ACTION)
        }
        // Together these flags open settings in a fresh task that stays out of recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        intent.setPackage(App.sContext.packageName)
        try {
            // Called before startActivity; if it throws either caught exception, the launch is
            // skipped. Other exceptions propagate to the caller.
            CalvoVoUtils.handleAppFromControlCenter(App.sContext.packageName)
            App.sContext.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            DebugLog.e(TAG, "onLaunchSettingActivity", e)
        } catch (e: ShortcutQueryException) {
            DebugLog.e(TAG, "onLaunchSettingActivity", e)
        }
    }
}
