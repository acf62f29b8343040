package com.coloros.calvovo.models.recentApps

import android.app.OplusActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.coloros.common.App
import com.coloros.calvovo.helpers.AppEntryHelper
import com.coloros.calvovo.helpers.ProtectAppHelper
import com.coloros.calvovo.models.beans.EntryBean
import com.coloros.calvovo.models.beans.ItemBean
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFileUtil
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.SurfaceConfigurationUtil
import com.oplus.app.OPlusAccessControlManager
import com.oplus.compat.h.a.b_2
import com.oplus.zoomwindow.OplusZoomWindowManager
import java.text.SimpleDateFormat
import java.util.LinkedHashSet
import java.util.Locale

class RecentAppSource {

    companion object {
        private const val TAG = "RecentAppUtil"
        private const val RECENT_APP_COUNT = 14
        /**
         * 24 * 3600 * 1000 = 86,400,000 ms, one day, which still fits in an Int.
         */
        private const val RECENT_APP_SINCE_TIME = 24 * 3600 * 1000
        private const val PATTERN = "yyyy-MM-dd:HH:mm:ss"
        private var mHasLoadingData: Boolean = false
        private val mCustomUnSupportedPackageNames =
            listOf<String>(App.sContext.packageName)
        /**
         * Reads and writes of this list happen only while holding mLock.
         */
        private val mCacheRecentList = mutableListOf<EntryBean>()
        private val packageManager: PackageManager = App.sContext.packageManager
        private var mDefaultRecentAppList = mutableListOf<EntryBean>()
        private val mLock = Any()

        fun requestRecentAppDataFromService(): List<EntryBean> {
            DebugLog.d(TAG, "requestRecentAppDataFromService start")
            val mutableList = mutableListOf<EntryBean>()
            try {
                // While one query is running, later calls skip the usage query and return the
                // cached list. Every exit below clears this flag again, including the catch, so
                // one failure cannot block later queries.
                if (!mHasLoadingData) {
                    mHasLoadingData = true
                } else {
                    DebugLog.d(TAG, "has loading data cancel this request")
                    return getRecentApps()
                }
                val context = App.sContext
                val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE)
                    as? UsageStatsManager

                val currentTime = System.currentTimeMillis()
                val startTime = currentTime - RECENT_APP_SINCE_TIME
                val lastHideApps =
                    OPlusAccessControlManager.getInstance()
                        .getAccessControlAppsInfo(
                            "type_hide",
                            SurfaceConfigurationUtil.getUserId()
                        )
                val useMap = usageStatsManager?.queryAndAggregateUsageStats(startTime, currentTime)
                if (DebugLog.isDebuggable()) {
                    DebugLog.d(
                        TAG,
                        "recent app queryAndAggregateUsageStats results size is ${useMap?.size ?: 0}"
                    )
                }

                val launchApps = packageManager.queryIntentActivities(getLaunchAppInfo(), 0)
                val allLaunchPackages = launchApps.map { it.activityInfo.packageName }
                val currentHiddenPackages = mutableListOf<String>()
                // When this check passes, the package locked in the zoom window is excluded as
                // well.
                if (b_2.b()) {
                    val state = OplusZoomWindowManager.getInstance().getCurrentZoomWindowState()
                    val lockPkg = state.lockPkg
                    lockPkg?.let { currentHiddenPackages.add(it) }
                }
                // Excludes this app's own package, so the panel never lists itself.
                currentHiddenPackages.addAll(mCustomUnSupportedPackageNames)
                // Used only to format timestamps in debug logs.
                val dateFormat = SimpleDateFormat(PATTERN, Locale.CHINA)

                val lastHideUnableApps =
                    lastHideApps?.filter {
                        // Only hidden apps whose access-control value has the lowest bit set are
                        // left out of the recent list. Other hidden apps can still appear.
                        it.value.and(1) != 0
                    }

                // An app is kept only if it was visible in the last 24 hours, is not in the
                // excluded packages, and has a launcher activity. Each package is kept once,
                // newest first.
                useMap?.values?.filter {
                    (it.lastTimeVisible != 0L &&
                        !currentHiddenPackages.contains(it.packageName) &&
                        !(lastHideUnableApps?.containsKey(it.packageName) ?: false) &&
                        allLaunchPackages.contains(it.packageName))
                }
                    ?.distinctBy { it.packageName }
                    ?.sortedByDescending { it.lastTimeVisible }
                    ?.forEach {
                        val pkg = it.packageName
                        val resolveInfo = CalvoVoUtils.getResolveInfo(context, pkg)
                        val appName = resolveInfo.loadLabel(packageManager).toString()
                        // Falls back to the application label when the resolved activity label is
                        // empty.
                        val label: CharSequence = if (appName == "") {
                            val info = packageManager.getPackageInfo(pkg, 0)
                            info.applicationInfo.loadLabel(packageManager)
                        } else {
                            appName
                        }
                        if (DebugLog.isDebuggable()) {
                            DebugLog.d(
                                TAG,
                                "$appName recent app name=${label} packageName=$pkg" +
                                    " time=${dateFormat.format(it.lastTimeVisible)}"
                            )
                        }
                        val entryBean = EntryBean.Factory.createRecentAppBean(
                            label.toString(),
                            pkg
                        )
                        entryBean.callback = object : ItemBean.Callback {
                            override fun onClick(
                                context: Context?,
                                bean: ItemBean?,
                                shouldShowSnackBar: Boolean
                            ) {
                                AppEntryHelper.getInstance()?.handleApp(
                                    context,
                                    bean as EntryBean,
                                    shouldShowSnackBar
                                )
                            }
                        }
                        mutableList.add(entryBean)
                        // Stops at RECENT_APP_COUNT (14) entries. The entries are cached and the
                        // flag is cleared before the early return, as on the normal path.
                        if (mutableList.size == RECENT_APP_COUNT) {
                            DebugLog.d(TAG, "size reach the limit")
                            cacheRecentApp(mutableList)
                            mHasLoadingData = false
                            DebugLog.d(TAG, "mutableList size is ${mutableList.size}")
                            return getRecentApps()
                        }
                    }
                cacheRecentApp(mutableList)
                mHasLoadingData = false
                DebugLog.d(TAG, "mutableList size is ${mutableList.size}")
            } catch (e: Throwable) {
                mHasLoadingData = false
                DebugLog.e(TAG, "requestRecentAppDataFromService", e)
            }
            return getRecentApps()
        }

        /**
         * An empty list never replaces the cache, so a query that finds nothing keeps the previous
         * or default entries.
         */
        private fun cacheRecentApp(list: List<EntryBean>) {
            synchronized(mLock) {
                if (list.isNotEmpty()) {
                    mCacheRecentList.clear()
                    mCacheRecentList.addAll(list)
                }
            }
        }

        /**
         * Seeds the cache with the default list, so getRecentApps() has entries before the first
         * usage query finishes.
         */
        fun initRecentAppSource() {
            mDefaultRecentAppList.clear()
            loadDefaultRecentApp(mDefaultRecentAppList)
            cacheRecentApp(mDefaultRecentAppList)
        }

        /**
         * Result order: cached entries first, then default entries not already present. Packages
         * that are top activities right now are dropped from both. The type is set on the shared
         * beans themselves, not on copies.
         */
        private fun getRecentApps(): List<EntryBean> {
            val finalList = mutableListOf<EntryBean>()
            val bean = mutableListOf<EntryBean>()
            val allRunningPackages = LinkedHashSet<String>()
            val topAppInfos = OplusActivityManager().getAllTopAppInfos()
            if (topAppInfos != null) {
                val allTopPackages = topAppInfos.map { it.topActivity.packageName }
                DebugLog.d(TAG, "top app infos:$allTopPackages")
                allRunningPackages.addAll(topAppInfos.map { it.topActivity.packageName })
            }

            synchronized(mLock) {
                mCacheRecentList.forEach {
                    if (!allRunningPackages.contains(it.pkg)) {
                        it.type = 2
                        finalList.add(it)
                    }
                }
            }

            mDefaultRecentAppList.forEach {
                it.type = 2
                // Default entries are also dropped when ProtectAppHelper reports them hidden, or
                // when it has no instance.
                if (!finalList.contains(it) && !allRunningPackages.contains(it.pkg) &&
                    ProtectAppHelper.getInstance() != null &&
                    !ProtectAppHelper.getInstance().isHidden(it.pkg, false)
                ) {
                    bean.add(it)
                }
            }
            finalList.addAll(bean)

            DebugLog.d(TAG, "getRecentApps:${finalList.size}")
            return finalList
        }

        /**
         * MAIN with LAUNCHER matches apps that show in the launcher. Only packages with such an
         * activity can be listed.
         */
        private fun getLaunchAppInfo(): Intent {
            val launchIntent = Intent()
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            launchIntent.action = Intent.ACTION_MAIN
            return launchIntent
        }

        private fun loadDefaultRecentApp(list: MutableList<EntryBean>) {
            val recentAppList = CalvoVoFileUtil.getInstance().loadDefaultRecentList()
            recentAppList.forEach {
                val item = createEntryBean(it.pkg)
                if (item != null) {
                    list.add(item)
                }
            }
        }

        /**
         * Returns null on any exception, for example a package that is not installed.
         * loadDefaultRecentApp then skips that package.
         */
        private fun createEntryBean(packageName: String): EntryBean? {
            return try {
                val info = packageManager.getPackageInfo(packageName, 0)
                val appName = info.applicationInfo.loadLabel(packageManager)
                val entryBean = EntryBean.Factory.createRecentAppBean(
                    appName.toString(),
                    packageName
                )
                entryBean.callback = object : ItemBean.Callback {
                    override fun onClick(
                        context: Context?,
                        bean: ItemBean?,
                        shouldShowSnackBar: Boolean
                        ) {
                        AppEntryHelper.getInstance()?.handleApp(
                            context,
                            bean as EntryBean,
                            shouldShowSnackBar
                        )
                    }
                }
                entryBean
            } catch (e: Exception) {
                DebugLog.e(TAG, "createEntryBean:", e)
                null
            }
        }
    }
}
