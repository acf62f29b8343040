/*
 * Builds a list of recently used, launchable apps as EntryBean items. initRecentAppSource loads
 * the default entries and seeds a shared cache with them. requestRecentAppDataFromService queries
 * usage stats for the last day, filters and orders them, caps the result and stores it in the
 * cache. getRecentApps then merges that cache with the defaults, leaving out packages shown in top
 * windows. All state lives in the companion; the cache is guarded by mLock, and a loading flag
 * keeps a second request from running the query while one is in progress.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.recentApps

import android.annotation.SuppressLint
import android.app.OplusActivityManager
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.SurfaceConfigurationUtil
import com.oplus.app.OPlusAccessControlManager
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.zoomwindow.OplusZoomWindowManager
import defaultentry.DefaultEntryManager
import feature.FeatureOption
import java.text.SimpleDateFormat
import java.util.Locale

class RecentAppSource {

    companion object {

        private const val TAG = "RecentAppUtil"

        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms, a one-day window; it fits in an Int and is widened
         * when subtracted from the Long current time.
         */
        private const val RECENT_APP_SINCE_TIME = 24 * 60 * 60 * 1000
        /**
         * Upper bound on entries gathered per query; reaching it ends the scan early.
         */
        private const val RECENT_APP_COUNT = 14
        private const val PATTERN = "yyyy-MM-dd:HH:mm:ss"

        /**
         * This app's own package, always excluded from query results.
         */
        private val mCustomUnSupportedPackageNames = listOf(App.sContext.packageName)

        /**
         * Last non-empty result; it is read and replaced only while holding mLock.
         */
        private val mCacheRecentList = ArrayList<EntryBean>()

        private val packageManager: PackageManager = App.sContext.packageManager

        /**
         * Default entries, rebuilt by initRecentAppSource and read by getRecentApps without the
         * lock.
         */
        private var mDefaultRecentAppList = ArrayList<EntryBean>()

        /**
         * Set while a query runs; a request arriving meanwhile returns cached data instead of
         * querying. Every exit from the query path clears it, including a thrown Throwable.
         */
        private var mHasLoadingData = false

        private val mLock = Any()

        private fun cacheRecentApp(list: List<EntryBean>) {
            synchronized(mLock) {
                // An empty list leaves the previous cache in place, so an empty or failed query
                // still serves the old entries.
                if (list.isNotEmpty()) {
                    mCacheRecentList.clear()
                    mCacheRecentList.addAll(list)
                }
            }
        }

        /**
         * Any exception, such as a package that is not installed, yields null, and callers skip
         * that package.
         */
        private fun createEntryBean(packageName: String): EntryBean? {
            return try {
                val label = packageManager.getPackageInfo(
                    packageName,
                    0
                ).applicationInfo.loadLabel(packageManager)
                EntryBean.Factory.createRecentAppBean(label.toString(), packageName)
            } catch (e: Exception) {
                DebugLog.e(TAG, "createEntryBean:", e)
                null
            }
        }

        /**
         * MAIN plus LAUNCHER intent used to find which packages have a launcher activity.
         */
        private fun getLaunchAppInfo(): Intent {
            val launchIntent = Intent()
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            launchIntent.action = Intent.ACTION_MAIN
            return launchIntent
        }

        /**
         * Cached entries come first, then defaults not already present; packages in top windows
         * are dropped from both. Example: cache [A,B,C], top {B,E}, defaults [D,E] gives [A,C,D].
         * type is set to 2 on the shared bean objects themselves.
         */
        private fun getRecentApps(): List<EntryBean> {
            val list = ArrayList<EntryBean>()
            val topList = ArrayList<EntryBean>()
            val topSet = mutableSetOf<String>()
            val winTopAppInfos = OplusActivityManager().allTopAppInfos
            if (winTopAppInfos != null) {
                DebugLog.d(TAG, "top app infos:${winTopAppInfos.map { winInfo -> winInfo.topActivity.packageName }}")
                topSet.addAll(winTopAppInfos.map { winInfo ->
                    winInfo.topActivity.packageName
                })
            }
            // Iterating under the lock stops cacheRecentApp from clearing the cache mid-loop.
            synchronized(mLock) {
                mCacheRecentList.forEach {
                    if (!topSet.contains(it.pkg)) {
                        it.type = 2
                        list.add(it)
                    }
                }
            }
            mDefaultRecentAppList.forEach {
                it.type = 2
                if (!list.contains(it) && !topSet.contains(it.pkg)) {
                    topList.add(it)
                }
            }
            list.addAll(topList)
            DebugLog.d(TAG, "getRecentApps:" + list.size)
            return list
        }

        private fun loadDefaultRecentApp(mutableList: MutableList<EntryBean>) {
            val defaultApps = DefaultEntryManager.getInstance().getDefaultList()
            defaultApps.forEach {
                val packageName = it.pkg
                val entryBean = createEntryBean(packageName)
                if (entryBean != null) {
                    mutableList.add(entryBean)
                }
            }
        }

        /**
         * Call before requests so the defaults exist and the cache starts non-empty.
         */
        fun initRecentAppSource() {
            mDefaultRecentAppList.clear()
            loadDefaultRecentApp(mDefaultRecentAppList)
            cacheRecentApp(mDefaultRecentAppList)
        }

        @SuppressLint("QueryPermissionsNeeded")
        fun requestRecentAppDataFromService(): List<EntryBean> {
            DebugLog.d(TAG, "requestRecentAppDataFromService start")
            val mutableList: MutableList<EntryBean> = ArrayList()
            try {
                // Re-entry guard: skips the usage query and serves the merged cache.
                if (mHasLoadingData) {
                    DebugLog.d(TAG, "has loading data cancel this request")
                    return getRecentApps()
                }
                mHasLoadingData = true
                val context = App.sContext
                val endTime = System.currentTimeMillis()
                val startTime = endTime - RECENT_APP_SINCE_TIME
                val usageStatsManager: UsageStatsManager? =
                    context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
                val stats = usageStatsManager?.queryAndAggregateUsageStats(startTime, endTime)

                // Access-control flags for the current user under "type_hide"; a null map disables
                // hide filtering below.
                val packageAccessMap = OPlusAccessControlManager.getInstance()
                    .getAccessControlAppsInfo(
                        "type_hide",
                        SurfaceConfigurationUtil.getUserId()
                    )

                if (DebugLog.isDebuggable()) {
                    DebugLog.d(TAG, "recent app queryAndAggregateUsageStats results size is ${stats?.size ?: 0}")
                }

                val mQueryList = packageManager.queryIntentActivities(getLaunchAppInfo(), 0)
                val mQueryListPackages = mQueryList.map { it.activityInfo.packageName }

                val unSupportedPkgNamesTemp = mutableListOf<String>()
                // When zoom windows are supported, the locked zoom-window package is excluded as
                // well.
                if (FeatureOption.isZoomWindowSupported()) {
                    val lockPkg = OplusZoomWindowManager.getInstance().currentZoomWindowState.lockPkg
                    if (lockPkg != null) {
                        unSupportedPkgNamesTemp.add(lockPkg)
                    }
                    DebugLog.d(TAG, "lockPkg is $lockPkg")
                }
                unSupportedPkgNamesTemp.addAll(mCustomUnSupportedPackageNames)
                // Used only to print lastTimeVisible in debug logs.
                val simpleDateFormat = SimpleDateFormat(PATTERN, Locale.CHINA)
                // keep only apps whose access flags have the hide bit set
                val mapHide = packageAccessMap?.filter {
                    // The infix and binds tighter than !=, so this tests (value and 1) != 0: 3 is
                    // kept, 2 is dropped.
                    it.value and 1 != 0
                }
                DebugLog.d(TAG, "hideResult is $mapHide")

                // With null stats nothing is added, and the empty list leaves the old cache
                // untouched.
                if (stats != null) {
                    // A package is kept only if it was visible at some point, is not excluded, is
                    // not hidden, and has a launcher activity; distinctBy keeps the first stat per
                    // package.
                    val validStats = stats.values.filter {
                        it.packageName.let { lPackageName ->
                            it.lastTimeVisible != 0L && !unSupportedPkgNamesTemp.contains(lPackageName) &&
                                    ((mapHide == null) || !mapHide.containsKey(lPackageName)) && mQueryListPackages.contains(lPackageName)
                        }
                    }.distinctBy { item -> item.packageName }

                    // Negating the key sorts newest first: times 500 and 900 become -500 and -900,
                    // so 900 comes first.
                    validStats.sortedBy { item -> -item.lastTimeVisible }.forEach {
                        val packageName = it.packageName
                        val appName = CalvoVoUtils.getResolveInfo(context, packageName).loadLabel(packageManager).toString()
                        // An empty label from the resolve info falls back to the application
                        // label.
                        val name: CharSequence = if (appName == "") {
                            packageManager.getPackageInfo(
                                packageName,
                                0
                            ).applicationInfo.loadLabel(packageManager)
                        } else {
                            appName
                        }
                        if (DebugLog.isDebuggable()) {
                            DebugLog.d(TAG, "$appName recent app name=$name packageName=$packageName" +
                                    " time=${simpleDateFormat.format(it.lastTimeVisible)}")
                        }
                        val entryBean = EntryBean.Factory.createRecentAppBean(name.toString(), packageName)
                        mutableList.add(entryBean)
                        // At 14 entries the loop returns early; it caches the entries and clears
                        // the flag first, as the normal path does.
                        if (mutableList.size == RECENT_APP_COUNT) {
                            DebugLog.d(TAG, "size reach the limit")
                            cacheRecentApp(mutableList)
                            mHasLoadingData = false
                            DebugLog.d(TAG, "mutableList size is " + mutableList.size)
                            return getRecentApps()
                        }
                    }
                }
                cacheRecentApp(mutableList)
                mHasLoadingData = false
                DebugLog.d(TAG, "mutableList size is " + mutableList.size)
            } catch (thr: Throwable) {
                // Clearing the flag here keeps a failure from blocking every later query; the
                // merged cache is still returned.
                mHasLoadingData = false
                DebugLog.e(TAG, "requestRecentAppDataFromService", thr)
            }
            return getRecentApps()
        }
    }
}
