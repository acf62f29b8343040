/*
 * Builds the short list of recent apps for the sidebar panel, up to RECENT_APP_COUNT entries, from
 * one day of usage statistics. The service query filters and orders the apps and stores the result
 * in a shared cache under mLock. getRecentApps reads that cache back and fills any empty slots
 * from a default list loaded from file, leaving out apps that are currently on top.
 * mHasLoadingData stops a second query while one is running, and requestRecentAppDataFromDefault
 * offers a separate fixed fallback list.
 */
package com.oplus.smartsidebar.panelview.calvovo.recentapp

import android.app.OplusActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.RealmeUtils
import com.coloros.calvovo.utils.SurfaceConfigurationUtil
import com.oplus.app.OPlusAccessControlManager
import com.oplus.app.OplusAppInfo
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.utils.CalvoVoFileUtil
import com.oplus.zoomwindow.OplusZoomWindowManager
import v7.ApiLevel
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class RecentAppSource {
    companion object {
        private const val TAG = "RecentAppSource"
        private val packageManager = App.sContext.packageManager
        private val defaultPkgs = arrayOf("com.android.contacts", "com.android.settings", "com.coloros.alarmclock", "com.oneplus.deskclock")
        private val mDefaultRecentAppList: MutableList<EntryBean> = ArrayList()
        private val mCacheRecentList: MutableList<EntryBean> = ArrayList()
        private val mCustomUnSupportedPackageNames = listOf(App.sContext.packageName)
        private const val PATTERN = "yyyy-MM-dd:HH:mm:ss"
        /**
         * One day in milliseconds: 1 * 24 * 60 * 60 * 1000 = 86,400,000.
         */
        private const val RECENT_APP_SINCE_TIME = 1 * 24 * 60 * 60 * 1000
        private const val SYSTEM_RECENT_APP_LOG_COUNT = 10
        const val RECENT_APP_COUNT = 5
        /**
         * Set while a service query runs, so an overlapping call returns the cached list instead
         * of starting another query; every exit path of the query clears it again.
         */
        private var mHasLoadingData = false
        private val mLock = Any()

        /**
         * Walks the fixed package array in order and skips any package whose lookup throws, so the
         * result depends on which of these apps are installed.
         */
        fun requestRecentAppDataFromDefault(): MutableList<EntryBean> {
            DebugLog.d(TAG, "requestRecentAppDataFromDefault start")
            val mList = mutableListOf<EntryBean>()
            for (pkgName in defaultPkgs) {
                try {
                    val packageInfo = packageManager.getPackageInfo(pkgName, 0)
                    val label = packageInfo?.applicationInfo?.loadLabel(packageManager) ?: ""
                    val entryBean = EntryBean.Factory.createRecentAppBean(label.toString(), pkgName)
                    mList.add(entryBean)
                    // The cap is RECENT_APP_COUNT - 3 = 2, so at most the first two resolvable
                    // packages are returned.
                    if (mList.size >= RECENT_APP_COUNT - 3) break
                } catch (e: Exception) {
                    DebugLog.e(TAG, "createEntryBean:", e)
                }
            }
            DebugLog.d(TAG, "requestRecentAppDataFromDefault end")
            return mList
        }

        fun requestRecentAppDataFromService(): MutableList<EntryBean> {
            DebugLog.d(TAG, "requestRecentAppDataFromService start")
            val recentList = mutableListOf<EntryBean>()

            try {
                // If a query is already running, the current cache (topped up with defaults) is
                // returned right away.
                if (!mHasLoadingData) {
                    mHasLoadingData = true
                } else {
                    DebugLog.d(TAG, "has loading data cancel this request")
                    return getRecentApps()
                }
                val usageStatsManager = App.sContext.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
                val endTime = System.currentTimeMillis()
                val beginTime = endTime - RECENT_APP_SINCE_TIME
                val results = usageStatsManager?.queryAndAggregateUsageStats(beginTime, endTime)
                val hideResult = OPlusAccessControlManager.getInstance().getAccessControlAppsInfo("type_hide", SurfaceConfigurationUtil.getUserId())
                DebugLog.d(TAG, "recent app queryAndAggregateUsageStats results size is ${results?.size ?: 0}")
                val unSupportCloneWindowPackageNames = mutableListOf<String>()
                if (ApiLevel.isZoomLockPkgSupported()) {
                    val lockPkg = OplusZoomWindowManager.getInstance().currentZoomWindowState.lockPkg
                    lockPkg?.let {
                        // The locked-package state holds several package names joined by '#'; each
                        // part is excluded from the results.
                        unSupportCloneWindowPackageNames.addAll(it.split("#"))
                    }
                    DebugLog.d(TAG, "lockPkg is $lockPkg")
                }
                // The sidebar's own package is always excluded.
                unSupportCloneWindowPackageNames.addAll(mCustomUnSupportedPackageNames)
                // Only apps whose hide flags have bit 0 set count as hidden.
                val hideMap = hideResult?.filter { it.value and 1 != 0 }
                DebugLog.d(TAG, "hideResult is $hideMap")
                // A top app that supports the clone window is left out of topAppList and flagged on its entry instead
                var zoomCloneAppPackageName: String? = null
                val topAppList = mutableSetOf<String>()
                getAllTopInfo()?.forEach {
                    // If several top apps report clone-window support, the last one seen wins,
                    // because each match overwrites the variable.
                    if (it.extension?.getBoolean("isSupportCloneWindow", false) == true) {
                        DebugLog.d(TAG, "topRecentAppZoomCloneEnable:${CalvoVoUtils.formatPkgName(it.topActivity.packageName)}")
                        zoomCloneAppPackageName = it.topActivity.packageName
                        return@forEach
                    }
                    topAppList.add(it.topActivity.packageName)
                }
                DebugLog.d(TAG, "topAppList is $topAppList")

                val simpleDateFormat = SimpleDateFormat(PATTERN, Locale.CHINA)
                results?.let { map ->
                    map.values
                        .filter { usageStats ->
                            val packageName = usageStats.packageName
                            // An entry is kept only if it was visible at some point (non-zero) and
                            // not later than now, is not locked or the sidebar itself, is not
                            // hidden, and is not currently on top. A top app passes only when
                            // RealmeUtils.isTopWechatPlugin accepts it.
                            return@filter usageStats.lastTimeVisible != 0L && usageStats.lastTimeVisible <= endTime && !unSupportCloneWindowPackageNames.contains(packageName) && !(hideMap?.containsKey(packageName) ?: false) && (!topAppList.contains(packageName) || RealmeUtils.isTopWechatPlugin(packageName))
                        }.distinctBy {
                            // Deduplicating by package before sorting keeps the first UsageStats
                            // met for each package.
                            it.packageName
                        }.sortedBy {
                            -it.lastTimeVisible
                        }.forEach { usageStats ->
                            if (CalvoVoUtils.isLauncherDisable(usageStats.packageName)) return@forEach
                            // Apps rejected by isLauncherDisable are skipped before any label
                            // lookup.
                            val resolveInfo = CalvoVoUtils.getResolveInfo(App.sContext, usageStats.packageName)
                            val resolveLabel = resolveInfo.loadLabel(packageManager).toString()
                            var label: CharSequence = resolveLabel
                            // A blank launcher label falls back to the application label, and then
                            // to an empty string.
                            if (resolveLabel.isNullOrBlank()) {
                                label = packageManager.getPackageInfo(usageStats.packageName, 0)?.applicationInfo?.loadLabel(packageManager) ?: ""
                            }
                            DebugLog.d(TAG, "$resolveLabel recent app name=$label packageName=${usageStats.packageName} time=${simpleDateFormat.format(usageStats.lastTimeVisible)}")
                            val entryBean = EntryBean.Factory.createRecentAppBean(label.toString(), usageStats.packageName)
                            // Only the clone-window top app, which was kept out of topAppList
                            // above, is marked here.
                            entryBean.isZoomCloneEnable = usageStats.packageName == zoomCloneAppPackageName
                            recentList.add(entryBean)
                            // Stops as soon as five apps are collected, newest first, so older
                            // apps are never resolved.
                            if (recentList.size == RECENT_APP_COUNT) {
                                cacheRecentApp(recentList)
                                mHasLoadingData = false
                                DebugLog.d(TAG, "size reach the limit: ${recentList.size}")
                                return getRecentApps()
                            }
                        }
                }
                // Reached when fewer than five apps passed the filters; an empty list leaves the
                // old cache untouched (see cacheRecentApp).
                cacheRecentApp(recentList)
                mHasLoadingData = false
                DebugLog.d(TAG, "get usageStats end, size is ${recentList.size}")
            } catch (throwable: Throwable) {
                // Clears the flag even on errors, otherwise every later call would return only
                // cached data.
                mHasLoadingData = false
                DebugLog.e(TAG, "requestRecentAppDataFromService", throwable)
            }
            return getRecentApps()
        }

        private fun getAllTopInfo(): List<OplusAppInfo>? {
            return try {
                // Any exception from the activity manager becomes an empty list, so callers treat
                // it as no apps on top.
                OplusActivityManager().allTopAppInfos
            } catch (ignored: Exception) {
                emptyList<OplusAppInfo>()
            }
        }

        private fun loadDefaultRecentApp(list: MutableList<EntryBean>) {
            // Packages that cannot be resolved yield null from createEntryBean and are dropped.
            CalvoVoFileUtil.getInstance().loadDefaultRecentList().forEach {
                val item = createEntryBean(it.pkg)
                item?.let { bean -> list.add(bean) }
            }
        }

        fun releaseDefaultRecentApp() {
            // After clearing, the next getRecentApps call that needs defaults loads them from file
            // again.
            mDefaultRecentAppList.clear()
        }

        private fun getLaunchAppInfo(): Intent {
            return Intent().apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                action = Intent.ACTION_MAIN
            }
        }

        /**
         * Returns a fresh list, so callers cannot change the cache through it.
         */
        private fun getRecentApps(): MutableList<EntryBean> {
            val subList: MutableList<EntryBean> = mutableListOf()
            synchronized(mLock) {
                mCacheRecentList.forEach { entryBean ->
                    entryBean.type = 4
                    subList.add(entryBean)
                }
            }
            // Default entries are only consulted when the cache holds fewer than five apps.
            if (subList.size >= RECENT_APP_COUNT) return subList
            DebugLog.d(TAG, "getRecentApps： loadDefaultApp")
            val packageNamesTop = mutableSetOf<String>()
            getAllTopInfo()?.let { allTopAppInfo ->
                packageNamesTop.addAll(allTopAppInfo.map { it.topActivity.packageName })
            }
            // Loaded lazily on first need and kept until releaseDefaultRecentApp clears it.
            if (mDefaultRecentAppList.size == 0) {
                loadDefaultRecentApp(mDefaultRecentAppList)
            }
            for (entryBean in mDefaultRecentAppList) {
                entryBean.type = 4
                // Example: with three cached apps and defaults [A, B, C] where B is on top, A and
                // C are added, giving five entries. Duplicates are detected through EntryBean
                // equality.
                if (!subList.contains(entryBean)) {
                    if (!packageNamesTop.contains(entryBean.pkg)) {
                        subList.add(entryBean)
                        if (subList.size >= RECENT_APP_COUNT) break
                    }
                }
            }
            return subList
        }

        private fun createEntryBean(pkg: String): EntryBean? {
            try {
                // A package that is not installed throws here and produces null instead of an
                // entry.
                val packageInfo = packageManager.getPackageInfo(pkg, 0)
                val name = packageInfo?.applicationInfo?.loadLabel(packageManager) ?: ""
                return EntryBean.Factory.createRecentAppBean(name.toString(), pkg)
            } catch (e: Exception) {
                DebugLog.e(TAG, "createEntryBean:", e)
            }
            return null
        }

        private fun cacheRecentApp(data: MutableList<EntryBean>) {
            synchronized(mLock) {
                // An empty result never replaces the cache, so the last non-empty list stays
                // visible.
                if (data.isNotEmpty()) {
                    mCacheRecentList.clear()
                    mCacheRecentList.addAll(data)
                }
            }
        }
    }
}
