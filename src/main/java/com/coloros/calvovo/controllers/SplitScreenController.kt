/*
 * Decides whether a sidebar entry can be shown in split screen, and starts the split. The checks
 * compare the split-screen state reported by OplusSplitScreenManager with 1001, for a tool's split
 * intent, an app's launch intent or the top app. splitScreenPrepare gathers split reachability,
 * pocket studio support, zoom support, home visibility and the top-app state, then either shows a
 * tip or runs the caller's action. startSplitScreen asks the split manager to split app entries
 * directly. For shortcuts, or when that direct call throws, it launches the entry and splits the
 * top app as two steps, one of them delayed on ThreadUtil.mIOHandler, in an order that depends on
 * whether home is visible.
 */
package com.coloros.calvovo.controllers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import app.res.StringIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.flexiblewindow.FlexibleWindowManager
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.AppEntryHelper
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ToolEntryHelper
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.ItemBean
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.AbsTool
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils
import com.oplus.smartsidebar.utils.AppPlatformUtils
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.ThreadUtil
import com.oplus.smartsidebar.utils.TipsUtil
import com.oplus.splitscreen.OplusSplitScreenManager

/**
 * Description 创建/关闭/退出分屏
 */
object SplitScreenController {
    private const val TAG = "SplitScreenController"
    /**
     * Wait before splitting the top app when the entry was launched first, from home.
     */
    private const val SPLIT_AFTER_LAUNCH_DELAY = 300L
    /**
     * Wait before launching the entry when the top app was split first.
     */
    private const val LAUNCH_AFTER_SPLIT_DELAY = 500L

    /**
     * Created on first use inside splitScreenPrepare's try block, so a failure to obtain it is
     * caught there and leaves pocket studio support false.
     */
    private val flexibleWindowManager: FlexibleWindowManager by lazy {
        FlexibleWindowManager.getInstance()
    }

    // 1001: split screen state that supports splitting
    private fun isTopAppStateSupport(): Boolean {
        // Any exception from the split manager is swallowed by runCatching, and execution falls
        // through to false.
        runCatching {
            return OplusSplitScreenManager.getInstance().topAppSplitScreenState == 1001
        }
        return false
    }

    /**
     * 分屏顶部应用
     */
    private fun startSplitScreenApp(context: Context): Boolean {
        // A pinned activity blocks splitting, so the split manager is never called in that case.
        if (CalvoVoUtils.isActivityPinned(context)) {
            return false
        }
        // Stays false if the split manager throws, so callers only see a false result and the
        // logged error.
        var result = false
        try {
            result =
                OplusSplitScreenManager.getInstance().splitScreenForTopApp(4)
        } catch (e: Exception) {
            DebugLog.e(TAG, "startSplitScreenApp", e)
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "startSplitScreenApp", "result = $result")
        }
        return result
    }
    /**
     * 是否支持开启口袋工作室
     *
     * @param labelData 应用的label信息
     * @return 是否支持开启
     */
    fun canSupportPocketStudio(labelData: AppLabelData?): Boolean {
        // 如果intent支持分屏，则pocketStudio也支持
        var launchIntent: Intent? = null
        // type 0: tool entry
        if (labelData?.entryBean?.type == 0) {
            // Tool entries use the tool's own split intent; with no active helper or an unknown
            // alias, the intent stays null and the result is false.
            val info: ToolEntryHelper? = ToolEntryHelper.getActiveInstance()
            if (info != null) {
                val toolInfo: AbsTool? =
                    info.getToolByAlias(labelData?.entryBean?.alias)
                if (toolInfo != null) {
                    launchIntent = toolInfo.splitIntent
                }
            }
        } else {
            // Other entry types use the package launch intent; this needs a non-null labelData,
            // entryBean and pkg, otherwise the !! throws NullPointerException.
            launchIntent =
                App.sContext.packageManager.getLaunchIntentForPackage(labelData?.entryBean?.pkg!!)
        }
        // Supported only when an intent was found and its state is 1001; for example, an
        // uninstalled package gives no launch intent and returns false.
        return launchIntent != null &&
            OplusSplitScreenManager.getInstance()
                .getSplitScreenState(launchIntent) ==
            1001
    }

    /**
     * isSplitScreenAppOpend
     */
    fun isSplitScreenAppOpened(itemBean: ItemBean?): Boolean {
        if (itemBean == null) {
            DebugLog.w(TAG, "isSplitScreenAppOpend itemBean is null")
            return false
        }
        // Only EntryBean items are checked; any other ItemBean falls through to false.
        if (itemBean is EntryBean) {
            // Tool entries resolve the package name through the active ToolEntryHelper; other
            // entries use their own pkg.
            val pkg: String = if (itemBean.type ==
                0
            ) {
                val info: ToolEntryHelper? = ToolEntryHelper.getActiveInstance()
                if (info == null ||
                    info.getToolByAlias(itemBean.alias) == null
                ) {
                    ""
                } else {
                    ToolEntryHelper.getActiveInstance().getToolByAlias(itemBean.alias).splitPkgName
                }
            } else {
                itemBean.pkg
            }
            // Passed to isAlreadyOpenedInTop and read afterwards for the multi-instance flag,
            // which defaults to false when absent.
            val bundle = Bundle()
            @Suppress("DEPRECATION")
            if (CalvoVoUtils.isAlreadyOpenedInTop(pkg, itemBean.isCloned, bundle)) {
                val isSupportMultiInstanceSlit =
                    bundle.getBoolean("isAppSupportMultiInstanceSlit", false)
                DebugLog.d(
                    TAG,
                    "the split app is opened, isSupportMultiInstanceSplit:$isSupportMultiInstanceSlit",
                )
                // An opened app blocks a new split only if it cannot run multiple instances; for
                // example, a flag of true returns false and lets the split go ahead.
                return !isSupportMultiInstanceSlit
            }
        }
        DebugLog.d(TAG, "isSplitScreenAppOpened return false")
        return false
    }
    /**
     * 是否支持拖拽分屏
     *
     * @param context 上下文
     * @param itemBean 分屏app的信息
     * @param notSupportApp 是否支持分屏app信息
     * @return 拖拽分屏状态
     */
    fun isSupportSplitScreen(
        context: Context,
        itemBean: ItemBean?,
        notSupportApp: ArrayList<String>?,
    ): Boolean {
        // Defaults to false, so non-entries, shortcuts, unknown types and split-manager exceptions
        // all report unsupported.
        var isSupportSplitScreen = false
        var isInstalledApp = false
        if (itemBean !is EntryBean) {
            return isSupportSplitScreen
        }
        var splitScreenIntent: Intent? = null
        var dragAppState = 0
        when (itemBean.type) {
            // tool entry
            EntryBean.Type.TOOL -> {
                splitScreenIntent =
                    ToolEntryHelper.getActiveInstance()?.getToolByAlias(itemBean.alias)?.splitIntent
                // A tool counts as available only when it has a split intent.
                isInstalledApp = splitScreenIntent != null
            }

            // app entries
            EntryBean.Type.APP,
            EntryBean.Type.RECENT,
            EntryBean.Type.RECOMMEND,
            -> {
                splitScreenIntent = AppEntryHelper.getAppIntent(context, itemBean, false)
                // App-like entries always count as installed, and their intent is passed to the
                // split manager without a null check.
                isInstalledApp = true
            }

            // Shortcuts stay not installed, so they reach the else branch and are listed as
            // unsupported.
            EntryBean.Type.SHORTCUT -> Unit

            else -> Unit
        }
        if (isInstalledApp) {
            try {
                dragAppState =
                    OplusSplitScreenManager.getInstance().getSplitScreenState(splitScreenIntent)
                isSupportSplitScreen = dragAppState == 1001
                // On success the list is cleared and then holds this entry's label only when the
                // state is not 1001; for example, state 1001 leaves it empty.
                notSupportApp?.also {
                    it.clear()
                    if (dragAppState != 1001) {
                        it.add(itemBean.label)
                    }
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "isSupportSplitScreen", e)
            }
            if (DebugLog.isDebuggable()) {
                DebugLog.d(
                    TAG,
                    "isSupportSplitScreen",
                    "dragAppState = $dragAppState; notSupportApp = $notSupportApp",
                )
            }
        } else {
            // Entries with no usable intent are always reported through the list as unsupported.
            notSupportApp?.also {
                it.clear()
                it.add(itemBean.label)
            }
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "isSupportSplitScreen", "result: $isSupportSplitScreen")
        }
        return isSupportSplitScreen
    }

    /**
     * 分屏执行前置检查
     * 进行前置条件判断,执行检查动作
     *
     * @param data 应用信息
     * @param itemView view
     * @param action 检查通过后执行的操作
     */
    fun splitScreenPrepare(
        data: AppLabelData,
        itemView: View,
        action: (() -> Unit)? = null,
    ) {
        // Only user-app items are handled; for any other view type nothing happens and the action
        // never runs.
        if (data.viewType == ViewType.USER_APP) {
            val userDataHandler = ViewDataHandlerImpl.mUserDataHandler
            // A missing user data handler counts as not reachable.
            val splitReachable = userDataHandler?.canSplitScreen(itemView, data) ?: false
            var isSupportZoomInSplit = false
            try {
                // Pocket studio support is only queried on tablets or unfolded devices; elsewhere,
                // or if the query throws, it stays false.
                if (ResourceUtil.isTablet() || ResourceUtil.isUnfolded()) {
                    isSupportZoomInSplit =
                        flexibleWindowManager.isSupportPocketStudio(App.sContext)
                }
            } catch (throwable: Throwable) {
                DebugLog.d(TAG, "get FlexibleWindowManager error")
            }
            val canZoom = CalvoVoUtils.isSupportZoomWindow(data.entryBean, true)
            val isHome = CalvoVoUtils.isHomeVisible(CalvoVoUtils.getAllTopAppInfo())
            val topAppStateSupport = isTopAppStateSupport()
            DebugLog.d(
                TAG,
                "canSplit =$splitReachable,isSupportZoomInSplit =$isSupportZoomInSplit,canZoom =$canZoom , isHome =$isHome,topAppStateSupport =$topAppStateSupport",
            )
            // An already opened app that blocks another split shows its tip and stops here, before
            // any other rule is applied.
            if (isSplitScreenAppOpened(data.entryBean)) {
                TipsUtil.showSplitScreenTips(
                    itemView,
                    ResourceUtil.getStringRes(StringIds.split_hint_app_has_opened),
                )
                return
            }
            // Without pocket studio, or with home visible, split reachability alone decides
            // between running the action and showing a tip.
            if (!isSupportZoomInSplit || isHome) {
                if (splitReachable) {
                    action?.invoke()
                } else {
                    TipsUtil.showSplitScreenTips(
                        itemView,
                        ResourceUtil.getStringRes(StringIds.split_hint_app_unable_support),
                    )
                }
                return
            }
            // With pocket studio and home not visible, a reachable split also needs zoom support
            // or top-app state 1001. An unreachable one still runs the action when the app can
            // zoom; for example, reachable false with canZoom true invokes the action.
            if (splitReachable) {
                /*fine, go ahead*/
                if (canZoom || topAppStateSupport) {
                    action?.invoke()
                } else {
                    /* app is unsupported both in small freeform window and split screen */
                    TipsUtil.showSplitScreenTips(
                        itemView,
                        ResourceUtil.getStringRes(StringIds.float_app_unable_support_tip),
                    )
                }
            } else {
                if (canZoom) {
                    action?.invoke()
                } else {
                    /* app is unsupported both in small freeform window and split screen */
                    TipsUtil.showSplitScreenTips(
                        itemView,
                        ResourceUtil.getStringRes(StringIds.split_float_app_unable_support_tip),
                    )
                }
            }
        }
    }
    /**
     * 启动分屏
     * @param context 上下文
     *
     * @param entryBean 分屏的选项信息
     */
    fun startSplitScreen(context: Context, entryBean: EntryBean?) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "startSplitScreen", "entryBean = $entryBean")
        }
        // Statistics are recorded before the type check, so the event is logged even for tools,
        // null entries and unhandled types.
        StatisticsHelper.onOverlayEventOthers(
            "overlay_action_split",
            entryBean,
        )
        // A null entryBean matches else, so only the log and statistics happen.
        when (entryBean?.type) {
            // tool entry
            EntryBean.Type.TOOL -> {
                DebugLog.d(
                    TAG,
                    "startSplitScreen",
                    "tool is not supported.",
                )
            }

            // shortcut entry
            EntryBean.Type.SHORTCUT -> {
                // From home, the shortcut is launched first and the top app is split after 300 ms.
                // Otherwise the top app is split first and the shortcut is launched after 500 ms.
                if (CalvoVoUtils.isHomeVisible(CalvoVoUtils.getAllTopAppInfo())) {
                    PageRoutUtils.startShortcut(entryBean)
                    ThreadUtil.mIOHandler.postDelayed(
                        { startSplitScreenApp(context) },
                        SPLIT_AFTER_LAUNCH_DELAY,
                    )
                } else {
                    startSplitScreenApp(context)
                    ThreadUtil.mIOHandler.postDelayed(
                        { PageRoutUtils.startShortcut(entryBean) },
                        LAUNCH_AFTER_SPLIT_DELAY,
                    )
                }
            }

            // app entries
            EntryBean.Type.RECENT,
            EntryBean.Type.APP,
            EntryBean.Type.RECOMMEND,
            -> {
                // Normally a single split-manager call; only if it throws is the two-step
                // launch-and-split path used.
                val appIntent = AppEntryHelper.getAppIntent(context, entryBean, true)
                try {
                    // 999: user id used for cloned apps
                    val userId = if (entryBean.isCloned) {
                        999
                    } else {
                        AppPlatformUtils.getCurrentUser()
                    }
                    OplusSplitScreenManager.getInstance().splitScreenForCalvoVo(appIntent, userId)
                } catch (e: Exception) {
                    DebugLog.e(TAG, "startSplitScreen", e)
                    // The fallback follows the shortcut ordering, with a normal app launch in
                    // place of the shortcut launch.
                    if (CalvoVoUtils.isHomeVisible(CalvoVoUtils.getAllTopAppInfo())) {
                        PageRoutUtils.startNormalApp(entryBean)
                        ThreadUtil.mIOHandler.postDelayed(
                            { startSplitScreenApp(context) },
                            SPLIT_AFTER_LAUNCH_DELAY,
                        )
                    } else {
                        startSplitScreenApp(context)
                        ThreadUtil.mIOHandler.postDelayed(
                            { PageRoutUtils.startNormalApp(entryBean) },
                            LAUNCH_AFTER_SPLIT_DELAY,
                        )
                    }
                }
            }

            else -> Unit
        }
    }
}
