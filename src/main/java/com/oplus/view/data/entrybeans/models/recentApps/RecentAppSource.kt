/*
 * Builds the recent-app list as EntryBean items. Usage stats from the last 24 hours are filtered
 * to launchable, excluded-free, non-hidden apps, ordered newest first, capped at 14 and stored in
 * a shared cache. getRecentApps then merges that cache with a default list read from a file,
 * leaving out packages that currently have a top activity. initRecentAppSource fills the default
 * list and seeds the cache; without it, both start empty. requestRecentAppDataFromService
 * refreshes the cache and returns the merged list on every path, including failure and a request
 * made while another is loading.
 */
package com.oplus.view.data.entrybeans.models.recentApps

import android.app.OplusActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.SurfaceConfigurationUtil
import com.oplus.app.OPlusAccessControlManager
import com.oplus.view.data.entrybeans.models.beans.EntryBean
import com.oplus.view.utils.CalvoVoFileUtil
import com.oplus.zoomwindow.OplusZoomWindowManager
import feature.FeatureOption
import java.text.SimpleDateFormat
import java.util.Locale

class RecentAppSource {

    companion object {
        private const val PATTERN = "yyyy-MM-dd:HH:mm:ss"
        private const val RECENT_APP_COUNT = 14
        /**
         * 60 * 60 * 1000 * 24 = 86,400,000 ms, so stats are queried for the 24 hours before the
         * call; the product fits in an Int.
         */
        private const val RECENT_APP_SINCE_TIME = 60 * 60 * 1000 * 24
        private const val TAG = "RecentAppUtil"
        /**
         * Set while a usage-stats query runs, and reset on every exit path of
         * requestRecentAppDataFromService. A call that finds it set skips the query and returns
         * the current merged list.
         */
        private var mHasLoadingData = false
        private val mCustomUnSupportedPackageNames: List<String> =
            listOf(App.sContext.packageName)
        /**
         * Holds the last result and is read and replaced only under mLock. It contains either up
         * to RECENT_APP_COUNT queried entries or, after init, the whole default list.
         */
        private val mCacheRecentList = mutableListOf<EntryBean>()
        private val packageManager: PackageManager = App.sContext.packageManager
        private var mDefaultRecentAppList = mutableListOf<EntryBean>()
        private val mLock = Any()
        /**
         * An empty list never replaces the cache, so a query that finds no apps keeps the previous
         * result.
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
         * Looks up the label for pkg. Any lookup failure, such as a package that is not installed,
         * is logged and gives null, which loadDefaultRecentApp drops through mapNotNull.
         */
        private fun createEntryBean(pkg: String): EntryBean? {
            return try {
                val packageInfo = packageManager.getPackageInfo(pkg, 0)
                val applicationInfo = packageInfo.applicationInfo
                val appName = applicationInfo.loadLabel(packageManager)
                EntryBean.Factory.createRecentAppBean(appName.toString(), pkg)
            } catch (e: Exception) {
                DebugLog.e(TAG, "createEntryBean:", e)
                null
            }
        }


        /**
         * MAIN plus LAUNCHER matches launcher activities; the packages of those activities form
         * the list of launchable apps.
         */
        private fun getLaunchAppInfo(): Intent {
            val intent = Intent()
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.action = Intent.ACTION_MAIN
            return intent
        }

        /**
         * Cached entries come first, then default entries not already included, and packages with
         * a top activity are removed from both. For example, cache [A, B], defaults [A, C] and top
         * apps [B] give [A, C]. Kept cached beans and all default beans have their type set to 2
         * in place, which mutates the shared objects.
         */
        private fun getRecentApps(): MutableList<EntryBean> {
            val entry: MutableList<EntryBean> = mutableListOf()
            val mutableListHavePkg: MutableList<String> = mutableListOf()
            val injectList = mutableListOf<EntryBean>()
            val defaultList = mutableListOf<EntryBean>()
            val listAppInfo = OplusActivityManager().allTopAppInfos
            if (listAppInfo != null) {
                val listPkg: MutableList<String> = mutableListOf()
                for (appInfo in listAppInfo) {
                    listPkg.add(appInfo.topActivity.packageName)
                }
                DebugLog.d(TAG, "top app infos:$listPkg")
                //不推荐前台任务
                mutableListHavePkg.addAll(
                    listAppInfo.map {
                        it.topActivity.packageName
                    }
                )
            }
            // The cache is copied under the lock so that a concurrent cacheRecentApp cannot clear
            // it during iteration.
            synchronized(mLock) {
                mCacheRecentList.forEach {
                    if (!mutableListHavePkg.contains(it.getPkg())) {
                        it.setType(2)
                        injectList.add(it)
                    }
                }
            }
            mDefaultRecentAppList.forEach {
                it.setType(2)
                // This check relies on EntryBean equality. After initRecentAppSource, the cache
                // holds the same default bean objects, so those defaults are found and are not
                // added twice.
                if (injectList.contains(it).not() && !mutableListHavePkg.contains(it.getPkg())) {
                    defaultList.add(it)
                }
            }

            entry.addAll(injectList)
            entry.addAll(defaultList)
            DebugLog.d(TAG, "getRecentApps:" + entry.size)
            return entry
        }

        /**
         * Only package names are taken from the file, and fresh beans are built from the installed
         * packages; packages that fail the lookup are dropped.
         */
        private fun loadDefaultRecentApp(list: MutableList<EntryBean>) {
            val defaultRecentList = CalvoVoFileUtil.getInstance().loadDefaultRecentList()
            defaultRecentList.map {
                it.getPkg()
            }.mapNotNull {
                createEntryBean(it)
            }.let {
                list.addAll(it)
            }
        }

        /**
         * Clearing first keeps repeated calls from duplicating the defaults; the cache is then
         * seeded with them unless the list is empty.
         */
        fun initRecentAppSource() {
            mDefaultRecentAppList.clear()
            loadDefaultRecentApp(mDefaultRecentAppList)
            cacheRecentApp(mDefaultRecentAppList)
        }

        fun requestRecentAppDataFromService(): MutableList<EntryBean> {
            DebugLog.d(TAG, "requestRecentAppDataFromService start")
            val mutableList = mutableListOf<EntryBean>()
            try {
                // While another request is loading, the merged list is built from the current
                // cache instead of running a second query.
                if (mHasLoadingData) {
                    DebugLog.d(TAG, "has loading data cancel this request")
                    return getRecentApps()
                }
                mHasLoadingData = true
                val context = App.sContext
                val endTime = System.currentTimeMillis()
                val beginTime = endTime - RECENT_APP_SINCE_TIME
                val statsService =
                    context.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager
                // A failed safe cast leaves statsService and this value null. Filtering then
                // yields null, nothing is cached, and only the existing cache is returned.
                val queryUsageStats = statsService?.queryAndAggregateUsageStats(beginTime, endTime)
                val instance = OPlusAccessControlManager.getInstance()
                val accessControlAppsInfo = instance.getAccessControlAppsInfo(
                    "type_hide",
                    SurfaceConfigurationUtil.getUserId()
                )
                if (DebugLog.isDebuggable()) {
                    DebugLog.d(
                        TAG,
                        "recent app queryAndAggregateUsageStats results size is " + (queryUsageStats?.size
                            ?: 0)
                    )
                }
                val activityInfos = packageManager.queryIntentActivities(getLaunchAppInfo(), 0)
                val launchList: MutableList<String?> = activityInfos.map {
                    it.activityInfo.packageName
                }.toMutableList()
                val appListInZoomWindow: MutableList<String?> = mutableListOf()
                // When zoom windows are supported, the locked zoom-window package is excluded
                // along with this app's own package.
                if (FeatureOption.isZoomWindowSupported()) {
                    val lockPkgName = OplusZoomWindowManager.getInstance().currentZoomWindowState.lockPkg
                    if (lockPkgName != null) {
                        appListInZoomWindow.add(lockPkgName)
                    }
                }
                appListInZoomWindow.addAll(mCustomUnSupportedPackageNames)
                var timeStampFormat = SimpleDateFormat(PATTERN, Locale.CHINA)
                var mAccessControlUnVisibleAppList: MutableMap<String, Int>? = null
                // Only entries whose value has the lowest bit set are excluded; a null result
                // excludes nothing.
                if (accessControlAppsInfo != null) {
                    mAccessControlUnVisibleAppList = mutableMapOf()
                    for (item in accessControlAppsInfo.entries) {
                        val value = item.value and 1
                        if (value != 0) {
                            mAccessControlUnVisibleAppList[item.key] = item.value
                        }
                    }
                }
                val valuesList = queryUsageStats?.values
                // Keeps entries with a nonzero last-visible time that are not excluded, not hidden
                // by access control and have a launcher activity.
                var filteredList = valuesList
                    ?.filter {
                    val packageName = it.packageName
                    it.lastTimeVisible != 0L && !appListInZoomWindow.contains(packageName) && ((null == mAccessControlUnVisibleAppList) ||
                        (!mAccessControlUnVisibleAppList.containsKey(packageName))) && launchList.contains(packageName)
                }?.toMutableList()
                // distinctBy keeps the first entry for each package.
                filteredList = filteredList?.distinctBy { it.packageName }?.toMutableList()
                // Negating the timestamp sorts newest first: times 100, 300 and 200 become keys
                // -100, -300 and -200, which gives the order 300, 200, 100.
                filteredList?.sortBy { -it.lastTimeVisible }

                filteredList?.forEach {
                    val packageName = it.packageName
                    val resolveInfo = CalvoVoUtils.getResolveInfo(context, packageName)
                    val appName = resolveInfo.loadLabel(packageManager).toString()
                    // When the resolved label is empty, the application label from the package
                    // info is used instead.
                    val appLabel: CharSequence = if (appName == "") {
                        val pkg = packageManager.getPackageInfo(packageName, 0)
                        pkg.applicationInfo.loadLabel(packageManager)
                    } else appName
                    if (DebugLog.isDebuggable()) {
                        DebugLog.d(
                            TAG, "$appName recent app name=$appLabel packageName=$packageName time=${
                            timeStampFormat.format(
                                it.lastTimeVisible
                            )
                        }"
                        )
                    }
                    mutableList.add(EntryBean.Factory.createRecentAppBean(appLabel.toString(), packageName))
                    // At the 14th app, these entries are cached, the flag is cleared and the
                    // method returns early, so older apps are never labeled.
                    if (mutableList.size == RECENT_APP_COUNT) {
                        DebugLog.d(TAG, "size reach the limit")
                        cacheRecentApp(mutableList)
                        mHasLoadingData = false
                        DebugLog.d(TAG, "mutableList size is " + mutableList.size)
                        return getRecentApps()
                    }
                }
                // Fewer than 14 apps matched: whatever was found is cached (an empty list changes
                // nothing) and the flag is cleared.
                cacheRecentApp(mutableList)
                mHasLoadingData = false
                DebugLog.d(TAG, "mutableList size is " + mutableList.size)
            } catch (e: Throwable) {
                // Any throw, including a label lookup failing mid-loop, clears the flag and leaves
                // the cache untouched, so the returned list comes from the previous result.
                mHasLoadingData = false
                DebugLog.e(TAG, "requestRecentAppDataFromService", e)
            }
            return getRecentApps()
        }
    }
}
