/*
 * Launches the targets behind sidebar panel entries: normal apps, recommended deep links,
 * shortcuts, system tools and the app's own settings screens. Most app launches build an Intent,
 * pick user id 999 for cloned entries or the current user otherwise, and hand it to either
 * startActivity or startActivityAsZoomWindow. Both of those run their work inside runAsyncIfOnMain
 * and set the launch display to Display.DEFAULT_DISPLAY. The zoom path reports failures through a
 * callback carrying the ERROR_CODE_* values, and launchNormalApp uses that callback to fall back
 * to a plain start.
 */
package com.oplus.smartsidebar.panelview.calvovo.utils

import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Display
import context.bridge.IntentFlagCompat
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.RealmeUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.compat.utils.util.UnSupportedApiVersionException
import com.oplus.putt.OplusPuttManager
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ToolEntryHelper
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.utils.AppPlatformUtils
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.runAsyncIfOnMain
import com.oplus.smartsidebar.utils.runOnMainThread
import com.oplus.zoomwindow.OplusZoomWindowManager
import app.res.StringIds
import compat.UserHandleCompat

object PageRoutUtils {
    private const val TAG = "PageRoutUtils"

    // For zoom window
    private const val KEY_SPLASH_SCREEN_STYLE = "android.activity.splashScreenStyle"
    /**
     * Written into the zoom-window options only when the panel side is known, with LEFT_SIDE or
     * RIGHT_SIDE as its value.
     */
    private const val KEY_LAUNCH_ZOOM_WINDOW_SIDE = "start_zoom_at_other_side"

    /**
     * Chosen from the panel view's mIsLeft: true maps to LEFT_SIDE and false to RIGHT_SIDE.
     */
    const val LEFT_SIDE = 13
    const val RIGHT_SIDE = 14

    /**
     * Value placed under "android.pendingIntent.backgroundActivityAllowed" in the options that
     * startShortcut passes along.
     */
    const val MODE_BACKGROUND_ACTIVITY_START_ALLOW_ALWAYS = 3

    /**
     * The one return value of startZoomWindow that is turned into ERROR_CODE_ZOOM_WINDOW_FAILED;
     * any other result is only logged.
     */
    private const val RESULT_CODE_ZOOM_WINDOW_FAILED = -91


    // calculator app
    private const val ACTION_CALCULATOR = "coloros.intent.action.CALCULATOR"
    private const val OPLUS_ACTION_CALCULATOR = "oplus.intent.action.CALCULATOR"
    /**
     * Meta-data key looked up in a calculator package to decide whether that calculator may be
     * opened as a zoom window.
     */
    private const val CALCULATOR_ZOOM_MATA_DATA = "calculator_zoom"

    private const val ACTION_CONTACTS = "com.android.contacts.action.LIST_DEFAULT"

    @JvmStatic
    var ENTRY_CLICK_X = 0f
    @JvmStatic
    var ENTRY_CLICK_Y = 0f


    /**
     * These two extras are added only to calculator intents that checkSpecialPackage rewrites to
     * the float-window start mode.
     */
    private const val EXTRA_START_MODE = "start_mode"
    private const val VALUE_START_MODE_FLOAT_WINDOW = "start_mode_float_window"
    private const val EXTRA_SOURCE = "source"
    private const val VALUE_FROM_START_SIDEBAR = "from_smart_sidebar"

    /**
     * Codes passed to the openFailedCallback of startActivityAsZoomWindow and launchNormalApp;
     * callers compare against them to tell the failure kinds apart.
     */
    const val ERROR_CODE_ZOOM_WINDOW_FAILED = -1
    const val ERROR_CODE_APP_NOT_INSTALLED = -2
    const val ERROR_CODE_ACTIVITY_NOT_FOUND = -3
    const val ERROR_CODE_ACTIVITY_NOT_EXPORT = -4


    /**
     * Launches an app entry. The steps run in this order: validate, build a launcher intent,
     * rewrite special packages, resolve the activity for the chosen user, refuse when the app is
     * already on top, and then start as a zoom window or as a normal activity.
     */
    @JvmStatic
    fun startNormalApp(bean: EntryBean) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "handleApp", "bean = $bean")
        }
        // 2. check input data
        if (TextUtils.isEmpty(bean.pkg)) {
            // An entry with an empty package name is dropped silently, with no toast and no log
            // beyond the debug line above.
            return
        }

        // When CalvoVoUtils reports a pinned activity, nothing is started.
        if (CalvoVoUtils.isActivityPinned(App.sContext)) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(
                    TAG,
                    "handleApp", "${CalvoVoUtils.formatPkgName(bean.pkg)} is pinned, return!"
                )
            }
            return
        }

        // 3. init intent
        val intent = Intent(Intent.ACTION_MAIN, null)
        // setPackage limits resolution to the entry's package. setClassName, when an activity is
        // given, fixes the exact component so the later query result does not replace it.
        intent.setPackage(bean.pkg)
        if (!bean.activity.isNullOrBlank()) {
            intent.setClassName(bean.pkg, bean.activity)
        }
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // This must run before the query below, because it may swap the action and drop the
        // launcher category, and the query has to resolve the rewritten intent.
        checkSpecialPackage(bean.pkg, intent, bean)

        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        )

        intent.putExtra("from_package", App.sContext.packageName)

        // 4. init query; 999 is the user id of cloned apps
        val userId = if (bean.isCloned) {
            999
        } else {
            AppPlatformUtils.getCurrentUser()
        }

        @Suppress("DEPRECATION")
        val activities = AppPlatformUtils.queryIntentActivitiesAsUser(
            intent, 0, userId
        )
        // The first resolved activity is used only when the entry names none; for example, a query
        // returning [A, B] yields component pkg/A. A null or empty result leaves the intent with
        // just the package and it is still started.
        if (activities != null && activities.isNotEmpty()) {
            if (bean.activity.isNullOrBlank()) {
                // 5. init pkg message.
                intent.setComponent(
                    ComponentName(
                        bean.pkg, activities[0].activityInfo.name
                    )
                )
            }
        } else {
            DebugLog.d(TAG, "handleApp() queryIntentActivities failed")
        }

        try {
            // Flag 2048 is applied through IntentFlagCompat; when that throws
            // UnSupportedApiVersionException the flag is skipped and the launch continues.
            IntentFlagCompat.setFlags(intent, 2048)
        } catch (ex: UnSupportedApiVersionException) {
            DebugLog.e(TAG, "init", ex)
        }

        // if already opened, return
        val tempBundle = Bundle()
        if (CalvoVoUtils.isAlreadyOpenedInTop(bean.pkg, bean.isCloned, tempBundle)) {
            // The clone-window flag is honoured only for entries of type 4; for every other type,
            // top is false.
            val top = if (bean.type == 4) tempBundle.getBoolean(
                "isSupportCloneWindow", false
            ) else false

            val isTopWeChat = RealmeUtils.isTopWechatPlugin(bean.pkg)
            val isFlexibleTask = tempBundle.getBoolean("isFlexibleTask", false)
            DebugLog.d(TAG, "handleApp() the handle app is already opened! $top $isTopWeChat")

            // Example: the app is on top, the entry is not type 4, it is not the WeChat plugin
            // case, and the task is not flexible, so a toast is shown and nothing launches. If any
            // of the three is true, the launch proceeds.
            if (!top && !isTopWeChat && !isFlexibleTask) {
                runOnMainThread {
                    ToastManager.showToast(StringIds.split_hint_app_has_opened)
                }
                return
            }
        }

        // The zoom window is used only when the app is not open on another display and supports
        // zoom. isLeft is null when no panel view exists, and then no side is requested.
        if (!tempBundle.getBoolean("isAppOpenedOnOtherDisplay", false) &&
            CalvoVoUtils.isSupportZoomWindow(bean, false)
        ) {
            DebugLog.d(
                TAG,
                "handleApp() start zoomWindow: ${CalvoVoUtils.formatPkgName(bean.pkg)}"
            )
            val isLeft = ViewDataHandlerImpl.mPanelMainView?.mIsLeft
            startActivityAsZoomWindow(intent, bean.isCloned, isLeft)
        } else {
            DebugLog.d("PageRoutUtils", "handleApp() start activity: ${CalvoVoUtils.formatPkgName(bean.pkg)}")
            startActivity(intent, bean.isCloned)
        }
    }

    /**
     * Resolves the intent for the current user and, when found, pins it to the first activity and
     * sets flag 2048. If the package is not on top, it tries a zoom window; an
     * ERROR_CODE_ZOOM_WINDOW_FAILED result falls back to a plain start, and any other error code
     * goes to openFailedCallback. If the package is already on top, it starts plainly. Cloned
     * users are never used here.
     */
    @JvmStatic
    fun launchNormalApp(intent: Intent, pkg: String, openFailedCallback: (Int) -> Unit = {}) {
        @Suppress("DEPRECATION")
        val activities = AppPlatformUtils.queryIntentActivitiesAsUser(
            intent, 0, AppPlatformUtils.getCurrentUser()
        )
        if (activities != null && activities.isNotEmpty()) {
            intent.setComponent(ComponentName(pkg, activities[0].activityInfo.name))
            try {
                IntentFlagCompat.setFlags(intent, 2048)
            } catch (ex: UnSupportedApiVersionException) {
                DebugLog.e(TAG, "init", ex)
            }
        } else {
            DebugLog.d(TAG, "queryIntentActivities failed")
        }

        // No bundle is passed, so only the on-top result is used and none of the extra keys
        // checked in startNormalApp apply.
        if (!CalvoVoUtils.isAlreadyOpenedInTop(pkg, false, null)) {
            // Fall back to a normal activity start when the zoom window can't be opened
            startActivityAsZoomWindow(intent, false, ViewDataHandlerImpl.mPanelMainView?.mIsLeft) {
                if (it == ERROR_CODE_ZOOM_WINDOW_FAILED) {
                    startActivity(intent, false)
                } else {
                    openFailedCallback(it)
                }
            }
        } else {
            startActivity(intent, false)
        }
    }

    /**
     * Opens a recommended app through an ACTION_VIEW deep link restricted to pkgName. Both
     * arguments must be non-blank, and any Throwable raised while building or dispatching the
     * intent is logged and swallowed.
     */
    @JvmStatic
    fun startRecommendApp(
        pkgName: String?, deepLink: String?
    ) {
        // The deep link is logged through DebugLog.encode rather than as raw text.
        DebugLog.d(TAG, "startRecommendApp pkgName = $pkgName , deepLink ${DebugLog.encode(deepLink)}")
        // 2. check input data
        if (pkgName.isNullOrBlank() || deepLink.isNullOrBlank()) {
            return
        }

        try {
            val uri = Uri.parse(deepLink)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setPackage(pkgName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (CalvoVoUtils.isSupportZoomWindow(pkgName, false, false)) {
                val isLeft = ViewDataHandlerImpl.mPanelMainView?.mIsLeft
                startActivityAsZoomWindow(intent, false, isLeft)
            } else {
                startActivity(intent, false)
            }
        } catch (ex: Throwable) {
            DebugLog.e(TAG, "startRecommendApp", ex)
        }
    }

    /**
     * Starts a launcher shortcut for the entry; the whole body is handed to runAsyncIfOnMain.
     */
    @JvmStatic
    fun startShortcut(bean: EntryBean) {
        runAsyncIfOnMain {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "handleShortcut", bean.toString())
            }
            // On flip devices, the entry's putt task is removed first. A failure there is logged,
            // and the shortcut is still started.
            if (CommonFeatureOption.isFlipDevice()) {
                try {
                    OplusPuttManager.getInstance().removePuttTask(12002, bean.pkg, -1)
                } catch (e: Exception) {
                    DebugLog.e(TAG, "exception ${e.message}")
                }
            }

            try {
                val userId = if (bean.isCloned) {
                    999
                } else {
                    AppPlatformUtils.getCurrentUser()
                }
                val options = ActivityOptions.makeBasic().setLaunchDisplayId(Display.DEFAULT_DISPLAY)
                    .toBundle()

                // Allow the shortcut to be started from the background
                options.putBoolean(
                    "android.pendingIntent.backgroundActivityAllowedByPermission", true
                )
                options.putInt(
                    "android.pendingIntent.backgroundActivityAllowed",
                    MODE_BACKGROUND_ACTIVITY_START_ALLOW_ALWAYS
                )
                // The shortcut id is derived from the alias by cutting everything up to the first
                // "pkg_" and the last "#999". For example, pkg com.a with alias
                // "com.a_compose#999" gives "compose". If either delimiter is missing, that step
                // keeps the string unchanged.
                AppPlatformUtils.startShortcut(
                    bean.pkg,
                    bean.alias.substringAfter("${bean.pkg}_")
                        .substringBeforeLast("#999"),
                    null,
                    options,
                    UserHandleCompat.fromUserId(userId)
                )
            } catch (ex: Exception) {
                DebugLog.e(TAG, "Failed to start shortcut", ex)
            }
        }
    }


    /**
     * Runs a built-in tool. The tool is found by alias on the active ToolEntryHelper, its click
     * type is set first so the callback sees it, and then callback.onClick is invoked with null
     * arguments. If there is no active helper or no matching tool, nothing happens.
     */
    @JvmStatic
    fun startSysTool(bean: EntryBean) {
        DebugLog.d(TAG, "startSysTool", bean.toString())
        runAsyncIfOnMain {
            try {
                val toolEntity = ToolEntryHelper.getActiveInstance()?.getToolByAlias(bean.alias)
                toolEntity?.run {
                    setmClickType(bean.clickType)
                    callback.onClick(null, null, false)
                }
            } catch (ex: Exception) {
                DebugLog.e(TAG, "${bean.label} startLoacalTool", ex)
            }
        }
    }

    /**
     * Plain activity start on the default display, as user 999 for cloned entries or the current
     * user otherwise. Only UnSupportedApiVersionException is caught here.
     */
    @JvmStatic
    fun startActivity(intent: Intent, cloned: Boolean) {
        runAsyncIfOnMain {
            try {
                val userId = if (cloned) 999 else {
                    AppPlatformUtils.getCurrentUser()
                }
                val options = ActivityOptions.makeBasic().setLaunchDisplayId(Display.DEFAULT_DISPLAY)
                    .toBundle()
                AppPlatformUtils.startActivityAsUser(intent, options!!, UserHandleCompat.fromUserId(userId))
            } catch (e: UnSupportedApiVersionException) {
                DebugLog.e(TAG, "startActivity", e)
            }
        }
    }

    /**
     * Starts the intent through OplusZoomWindowManager with window mode 100 and splash style 1 in
     * the options. Failures are mapped for openFailedCallback: result -91 maps to
     * ZOOM_WINDOW_FAILED, ActivityNotFoundException to ACTIVITY_NOT_FOUND, and a matching
     * SecurityException to ACTIVITY_NOT_EXPORT. Other exceptions are only logged, and the callback
     * is not called for them.
     */
    @JvmStatic
    fun startActivityAsZoomWindow(
        intent: Intent, cloned: Boolean, isLaunchZoomAtLeft: Boolean? = null, openFailedCallback: (Int) -> Unit = {}
    ) {
        runAsyncIfOnMain {
            val options = ActivityOptions.makeBasic().setLaunchDisplayId(Display.DEFAULT_DISPLAY)
                .toBundle()
            options.putInt(
                "extra_window_mode",
                100
            )
            //强制扩展启动页展示
            options.putInt(
                KEY_SPLASH_SCREEN_STYLE, 1
            )
            // A null side leaves the side key out of the options entirely.
            isLaunchZoomAtLeft?.let {
                options.putInt(
                    KEY_LAUNCH_ZOOM_WINDOW_SIDE, if (it) LEFT_SIDE else RIGHT_SIDE
                )
            }

            try {
                val userId = if (cloned) 999 else {
                    AppPlatformUtils.getCurrentUser()
                }
                val result = OplusZoomWindowManager.getInstance().startZoomWindow(
                    intent,
                    options,
                    userId,
                    App.sContext.packageName
                )
                // Success and all other result values are only logged, so the callback fires only
                // on this one code.
                if (result == RESULT_CODE_ZOOM_WINDOW_FAILED) {
                    openFailedCallback(ERROR_CODE_ZOOM_WINDOW_FAILED)
                }
                DebugLog.d(TAG, "startActivityAsZoomWindow result:$result isLeft:$isLaunchZoomAtLeft")
            } catch (ex: ActivityNotFoundException) {
                openFailedCallback(ERROR_CODE_ACTIVITY_NOT_FOUND)
                DebugLog.e(TAG, "startActivityAsZoomWindow ActivityNotFoundException")
            } catch (ex: SecurityException) {
                val msg = ex.message ?: ""
                // Only the platform's "Permission Denial: starting Intent … not exported from …"
                // message counts as not-exported; any other SecurityException is just logged.
                if (msg.startsWith("Permission Denial: starting Intent") &&
                    msg.contains("not exported from")
                ) {
                    openFailedCallback(ERROR_CODE_ACTIVITY_NOT_EXPORT)
                }
                DebugLog.e(TAG, "startActivityAsZoomWindow SecurityException ${ex.message}")
            } catch (ex: Exception) {
                DebugLog.e(TAG, "startActivityAsZoomWindow exception: ${ex.message} ${ex.javaClass}")
            }
        }
    }


    /**
     * Returns true only if the package manager returns package info. An empty name returns false
     * without a lookup, and a missing package throws and also ends as false.
     */
    @JvmStatic
    fun checkAppInstalled(pkg: String): Boolean {
        if (TextUtils.isEmpty(pkg)) return false
        try {
            val packageInfo = App.sContext.packageManager.getPackageInfo(pkg, 0)
            if (packageInfo != null) {
                return true
            }
        } catch (e: Exception) {
            DebugLog.d(TAG, "checkAppInstalled $pkg is not installed $e")
        }
        return false
    }

    /**
     * Rewrites intents for specific packages before resolution. Calculators keep their launcher
     * intent only when both the meta-data and the system allow zoom; for example, meta-data true
     * with system false is still rewritten to the calculator action with float-window extras.
     * Contacts is always rewritten to its list action without the launcher category.
     */
    @JvmStatic
    private fun checkSpecialPackage(pkg: String, intent: Intent, bean: EntryBean) {
        when (pkg) {
            "com.oneplus.calculator", "com.coloros.calculator", "com.android.calculator2" -> {
                // 对计算器应用，优先判断是否支持开小窗，如果不支持，就以小窗口的方式打开
                val metaDataSupportZoom = CalvoVoUtils.isMetaDataSupportByPackage(
                    pkg, CALCULATOR_ZOOM_MATA_DATA
                ) == true
                val systemSupportZoom = CalvoVoUtils.isSupportZoomWindow(bean, false)
                DebugLog.w(
                    TAG,
                    "checkSpecialPackage package=$pkg metaDataSupportZoom=$metaDataSupportZoom systemSupportZoom=$systemSupportZoom"
                )
                if (!(metaDataSupportZoom && systemSupportZoom)) {
                    intent.removeCategory(Intent.CATEGORY_LAUNCHER)
                    intent.action =
                        if (CalvoVoUtils.getOsVersion() > Build.VERSION_CODES.LOLLIPOP) {
                            OPLUS_ACTION_CALCULATOR
                        } else {
                            ACTION_CALCULATOR
                        }
                    intent.putExtra(EXTRA_START_MODE, VALUE_START_MODE_FLOAT_WINDOW)
                    intent.putExtra(EXTRA_SOURCE, VALUE_FROM_START_SIDEBAR)
                }
            }

            "com.android.contacts" -> {
                intent.removeCategory(Intent.CATEGORY_LAUNCHER)
                intent.action = ACTION_CONTACTS
            }

            else -> {
                // ignore, do nothing
            }
        }
    }

    /**
     * Opens this app's gesture guide screen. It does nothing when this app is already on top. A
     * tablet or unfolded device gets the large-screen action, and any other device gets the PHONE
     * variant. handleAppFromControlCenter runs just before the start, inside the same try.
     */
    private const val CALVOVO_GESTURE_GUIDE_SETTING_ACTION_PHONE =
        "oplus.intent.action.CALVOVO_GESTURE_STUDY.PHONE"
    private const val CALVOVO_GESTURE_GUIDE_SETTING_ACTION = "oplus.intent.action.CALVOVO_GESTURE_STUDY"

    @JvmStatic
    fun onGestureGuideSettingBtnClicked() {
        DebugLog.d(TAG, "onGestureGuideSettingBtnClicked")
        // When getTopComponentName returns null, the comparison is false and the launch proceeds.
        if (App.sContext.packageName == CalvoVoUtils.getTopComponentName()?.packageName) {
            return
        }
        val intent: Intent = if (ResourceUtil.isTablet() ||
            ResourceUtil.isUnfolded()
        ) {
            Intent(CALVOVO_GESTURE_GUIDE_SETTING_ACTION)
        } else {
            DebugLog.d(TAG, "start phone style activity")
            Intent(CALVOVO_GESTURE_GUIDE_SETTING_ACTION_PHONE)
        }
        // NEW_TASK together with CLEAR_TASK makes the target start in a fresh task with any
        // earlier instance cleared, and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        intent.setPackage(App.sContext.packageName)
        try {
            CalvoVoUtils.handleAppFromControlCenter(App.sContext.packageName)
            App.sContext.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            DebugLog.e(TAG, "onLaunchFloatSettingActivity", e)
        } catch (e: UnSupportedApiVersionException) {
            DebugLog.e(TAG, "onLaunchFloatSettingActivity", e)
        }
    }

    private const val CALVOVO_SETTING_ACTION_PHONE = "oplus.intent.action.CALVOVO.PHONE"
    private const val CALVOVO_SETTING_ACTION = "oplus.intent.action.CALVOVO"

    /**
     * Same flow as the gesture guide launcher, but it targets the main settings actions.
     */
    @JvmStatic
    fun onSettingBtnClicked() {
        DebugLog.d(TAG, "onLaunchSettingActivity")
        if (App.sContext.packageName == CalvoVoUtils.getTopComponentName()?.packageName) {
            return
        }
        val intent: Intent = if (ResourceUtil.isTablet() ||
            ResourceUtil.isUnfolded()
        ) {
            Intent(CALVOVO_SETTING_ACTION)
        } else {
            DebugLog.d(TAG, "start phone style activity")
            Intent(CALVOVO_SETTING_ACTION_PHONE)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        intent.setPackage(App.sContext.packageName)
        try {
            CalvoVoUtils.handleAppFromControlCenter(App.sContext.packageName)
            App.sContext.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            DebugLog.e(TAG, "onLaunchSettingActivity", e)
        } catch (e: UnSupportedApiVersionException) {
            DebugLog.e(TAG, "onLaunchSettingActivity", e)
        }
    }

    private const val CALVOVO_DOCK_SETTING_ACTION = "oplus.intent.action.CALVOVO_TRANSFER_DOCK"
    private const val TRANSFER_DOCK_SETTING_ACTION_PHONE =
        "oplus.intent.action.CALVOVO_TRANSFER_DOCK.PHONE"

    /**
     * Same flow as the other settings launchers, targeting the transfer dock actions. It adds a
     * fragment-args key extra and records a statistics event only after startActivity returns
     * without an exception.
     */
    @JvmStatic
    fun onTransferSettingBtnClicked() {
        DebugLog.d(TAG, "onTransferSettingBtnClicked")
        if (App.sContext.packageName == CalvoVoUtils.getTopComponentName()?.packageName) {
            return
        }
        val intent: Intent
        if (ResourceUtil.isTablet() ||
            ResourceUtil.isUnfolded()
        ) {
            intent = Intent(CALVOVO_DOCK_SETTING_ACTION)
        } else {
            DebugLog.d(TAG, "start phone style activity")
            intent = Intent(TRANSFER_DOCK_SETTING_ACTION_PHONE)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        intent.setPackage(App.sContext.packageName)
        // The ":settings:fragment_args_key" extra carries "key_cloud_sync" to the opened settings
        // screen.
        intent.putExtra(":settings:fragment_args_key", "key_cloud_sync")
        try {
            CalvoVoUtils.handleAppFromControlCenter(App.sContext.packageName)
            App.sContext.startActivity(intent)
            StatisticsHelper.onPriviVexActionSet("transfer_menu_settings")
        } catch (e: ActivityNotFoundException) {
            DebugLog.e(TAG, "onTransferSettingBtnClicked", e)
        } catch (e: UnSupportedApiVersionException) {
            DebugLog.e(TAG, "onTransferSettingBtnClicked", e)
        }
    }
}
