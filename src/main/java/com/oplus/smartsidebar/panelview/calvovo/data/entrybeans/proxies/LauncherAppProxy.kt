/*
 * Keeps a cached list of EntryBean app entries built from the launcher activities of the current
 * user and of user 999, which holds cloned apps, and keeps that list in step with package and
 * clone events. preload adds system-configured hidden-icon packages to the exclusion set and
 * clears the loaded flag. loadAllAppIfNeed then queries every launcher activity for both users,
 * filters them in parallel chunks and merges the resulting beans into mData under mLock. Package
 * and clone callbacks add or remove beans for one package and clear icon cache entries on removal,
 * and each update callback is a removal followed by an add. onProtectListUpdate refreshes each
 * cached bean's hidden flag from ProtectAppHelper.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.OplusPackageManager

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ProtectAppHelper
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.utils.AppPlatformUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking

import compat.UserHandleCompat

object LauncherAppProxy : DataProxy<EntryBean>() {

    /**
     * Chooses which user's activity list getLauncherActivityInfos asks LauncherApps for.
     */
    enum class AppUserType {
        CURRENT_USER,
        MULTI_USER,
        CURRENT_AND_MULTI_USER,
    }

    /**
     * Config type passed to getUninstallableAppConfig to fetch the packages whose launch icon is
     * hidden.
     */
    private const val TYPE_HIDE_LAUNCH_ICON = 4
    /**
     * Activities handled per coroutine when filtering, so 45 activities become three chunks of 20,
     * 20 and 5.
     */
    private const val ACTIVITY_CHUNK_SIZE = 20

    /**
     * The safe cast yields null when the service is absent or of another type, and every query
     * through it then returns null.
     */
    private val mLauncherApps =
        App.sContext.getSystemService(Context.LAUNCHER_APPS_SERVICE) as? LauncherApps

    // User id 999 holds the cloned apps
    private val multiUserHandle = UserHandleCompat.getUserHandle(999)

    /**
     * Packages rejected by isActivityAvailable; loadHidedLaunchIconAppList adds to this set and no
     * shown code removes from it.
     */
    private val hiddenPackages = hashSetOf(
        "com.android.stk",
        "com.android.documentsui",
        "com.coloros.screenrecorder"
    )

    /**
     * Set after a full load and cleared by destroy and preload, so the next loadAllAppIfNeed
     * queries again.
     */
    private var hasLoadedAllApp = false

    /**
     * A null pkg asks LauncherApps for all packages; any exception is logged and gives null, as
     * does a missing service.
     */
    private fun getLauncherActivityInfos(
        pkg: String?,
        appUserType: AppUserType
    ): List<LauncherActivityInfo>? {
        try {
            val userHandle =
                UserHandleCompat.getUserHandle(AppPlatformUtils.getCurrentUser(true))
            return when (appUserType) {
                AppUserType.CURRENT_USER -> {
                    mLauncherApps?.getActivityList(pkg, userHandle)
                }

                AppUserType.MULTI_USER -> {
                    mLauncherApps?.getActivityList(pkg, multiUserHandle)
                }

                // Clone activities are appended to the current-user list; if the clone query
                // throws, the error is logged and the current-user list is still returned.
                AppUserType.CURRENT_AND_MULTI_USER ->
                    mLauncherApps?.getActivityList(pkg, userHandle)
                        ?.also {
                            try {
                                val cloneLauncherInfos =
                                    mLauncherApps.getActivityList(pkg, multiUserHandle)
                                if (cloneLauncherInfos != null) {
                                    it.addAll(cloneLauncherInfos)
                                }
                            } catch (e: Exception) {
                                DebugLog.e(TAG, "getLauncherCloneActivityInfos() e = ", e)
                            }

                        }
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "getLauncherActivityInfos() e = ", e)

        }
        return null
    }

    internal fun isActivityAvailable(launcherActivityInfo: LauncherActivityInfo): Boolean {
        // Rejects activities with a null or blank label and any activity whose package is in
        // hiddenPackages.
        return (!launcherActivityInfo.label?.toString().isNullOrBlank()) &&
                !hiddenPackages.contains(launcherActivityInfo.activityInfo.packageName)
    }

    /**
     * Used only by onPackageAdded, on top of isActivityAvailable, to skip components that
     * CalvoVoUtils reports disabled.
     */
    private fun isComponentAvailable(launcherActivityInfo: LauncherActivityInfo): Boolean {
        val componentName = launcherActivityInfo.componentName
        return (!CalvoVoUtils.isAppComponentDisabled(componentName)).also {
            DebugLog.d(TAG, "isComponentAvailable result = $it ,componentName =$componentName")
        }
    }

    /**
     * Runs in three timed phases: query both users, filter availability in parallel, then map to
     * beans and merge into mData; the durations are logged at the end.
     */
    private fun loadAllLauncherActivityInfos() {
        val started = System.currentTimeMillis()
        val allLauncherActivityInfos = getLauncherActivityInfos(null, AppUserType.CURRENT_AND_MULTI_USER)
        val queryDone = System.currentTimeMillis()
        val availableActivityInfos =
            try {
                // runBlocking holds the calling thread until every chunk is filtered on
                // Dispatchers.Default; awaitAll returns results in chunk order, so the flattened
                // list keeps the query order.
                runBlocking {
                    allLauncherActivityInfos
                        ?.chunked(ACTIVITY_CHUNK_SIZE)
                        ?.map { chunk ->
                            async(Dispatchers.Default) {
                                chunk.filter(::isActivityAvailable)
                            }
                        }
                        ?.awaitAll()
                        ?.flatten()
                }
            } catch (e: Exception) {
                // Any failure in the filtering step leaves availableActivityInfos null, so no
                // beans are built and mData stays unchanged.
                DebugLog.e(TAG, "loadAllLauncherActivityInfos", e)
                null
            }

        val availableQueryDone = System.currentTimeMillis()
        val entryBeans =
            availableActivityInfos?.map { launcherActivityInfo ->
                EntryBean.Factory.createAppBean(
                    launcherActivityInfo,
                    launcherActivityInfo.user == multiUserHandle
                )
            }
        synchronized(mLock) {
            // Existing entries keep their order and instance, and only beans not equal to one
            // already present are appended, so mData [A, B] with new beans [B, C] becomes [A, B,
            // C].
            val newData = mData.toMutableList()
            entryBeans?.minus(newData)?.let {
                newData.addAll(it)
            }
            mData.clear()
            mData.addAll(newData)
        }
        val mapAndAddDone = System.currentTimeMillis()
        DebugLog.d(
            TAG, "allLauncherActivityInfos:${allLauncherActivityInfos?.size}" +
                    " availableActivityInfos:${availableActivityInfos?.size}" +
                    " mData:${mData.size}" +
                    " queryInfosDuration:${queryDone - started}" +
                    " queryAvailableDuration:${availableQueryDone - queryDone}" +
                    " mapAndAddDataTime:${mapAndAddDone - availableQueryDone}" +
                    " loadDuration:${mapAndAddDone - started}"
        )
    }

    private fun loadHidedLaunchIconAppList() {
        try {
            // Any exception is logged and the hidden set is left unchanged.
            OplusPackageManager().getUninstallableAppConfig(TYPE_HIDE_LAUNCH_ICON)?.let { list ->
                DebugLog.d(TAG, "initHidedLaunchIconAppList size:${list.size}")
                hiddenPackages.addAll(list)
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "initHidedLaunchIconAppList", e)
        }
    }

    fun createAndAddEntryBeanForFirstInit(
        pkg: String,
        act: String,
        isCloned: Boolean
    ): EntryBean? {
        // Looks the activity up live rather than in the cache; the new bean is returned whatever
        // add reports, and null comes back only when no matching activity is found.
        return findLauncherActivityInfo(pkg, act, isCloned)?.let { launcherActivityInfo ->
            EntryBean.Factory.createAppBean(launcherActivityInfo, isCloned).also { entryBean ->
                val result = add(entryBean)
                DebugLog.d(
                    TAG,
                    "createAndAddEntryBeanForFirstInit:${CalvoVoUtils.formatPkgName(entryBean.pkg)} isCloned:$isCloned result:$result"
                )
            }
        }
    }

    override fun destroy() {
        super.destroy()
        // Clearing the flag makes the next loadAllAppIfNeed rebuild from LauncherApps.
        hasLoadedAllApp = false
    }

    fun findAppEntryBeanFromCache(
        pkg: String,
        act: String,
        isCloned: Boolean
    ): EntryBean? {
        // With an empty act the first cached bean of that package and clone state matches;
        // otherwise the activity name must match as well.
        return if (act.isEmpty()) {
            mData.firstOrNull {
                (it.pkg == pkg) && (it.isCloned == isCloned)
            }
        } else {
            mData.firstOrNull { entryBean ->
                (entryBean.pkg == pkg &&
                        entryBean.activity == act &&
                        entryBean.isCloned == isCloned)
            }
        }
    }

    fun findLauncherActivityInfo(
        pkg: String,
        act: String,
        isCloned: Boolean
    ): LauncherActivityInfo? {
        // Cloned apps are looked up only under user 999, others only under the current user.
        val targetUserType = if (isCloned) {
            AppUserType.MULTI_USER
        } else {
            AppUserType.CURRENT_USER
        }

        // Empty act takes the first available activity of the package; otherwise package and class
        // name must both match, and null is returned when nothing matches or the query failed.
        return if (act.isEmpty()) {
            getLauncherActivityInfos(pkg, targetUserType)
                ?.filter { activityInfo ->
                    isActivityAvailable(activityInfo)
                }
                ?.getOrNull(0)
        } else {
            getLauncherActivityInfos(pkg, targetUserType)
                ?.filter { launcherActivityInfo ->
                    isActivityAvailable(launcherActivityInfo)
                }
                ?.firstOrNull { info ->
                    (info.activityInfo.packageName == pkg &&
                            info.activityInfo.name == act)
                }
        }
    }

    fun loadAllAppIfNeed() {
        // A load also runs when the flag is set but mData is empty, so an empty cache is always
        // re-queried.
        if (hasLoadedAllApp && mData.size != 0) {
            DebugLog.d(TAG, "has loaded all app,size:${mData.size}")
        } else {
            loadAllLauncherActivityInfos()
            hasLoadedAllApp = true
        }
    }

    override fun onClonedAdded(context: Context, pkg: String?) {
        super.onClonedAdded(context, pkg)
        DebugLog.d(TAG, "onClonedAdded ${CalvoVoUtils.formatPkgName(pkg)}")
        // The query runs outside the lock; only the merge into mData is synchronized.
        val cloneLauncherInfos = getLauncherActivityInfos(pkg, AppUserType.MULTI_USER)
            ?.filter { activityInfo ->
                isActivityAvailable(activityInfo)
            }

        synchronized(mLock) {
            cloneLauncherInfos?.map { launcherActivityInfo ->
                EntryBean.Factory.createAppBean(
                    launcherActivityInfo,
                    launcherActivityInfo.user == multiUserHandle
                )
            }?.forEach { entryBean ->
                if (!mData.contains(entryBean)) {
                    entryBean.isHidden = ProtectAppHelper.getActiveInstance().isHidden(
                        entryBean.pkg, entryBean.isCloned
                    )
                    mData.add(entryBean)
                }
            }
        }
    }

    override fun onClonedRemoved(context: Context, pkg: String?) {
        super.onClonedRemoved(context, pkg)
        DebugLog.d(TAG, "onClonedRemoved ${CalvoVoUtils.formatPkgName(pkg)}")

        synchronized(mLock) {
            // Only cloned beans of pkg are removed, and each one's icon is dropped from the cache
            // under the alias of "pkg#activity" for its clone state.
            mData.removeIf { entryBean ->
                (entryBean.pkg == pkg && entryBean.isCloned).also {
                    if (it) {
                        val key = CalvoVoUtils.getAliasWithCloneChecked(
                            "${entryBean.pkg}#${entryBean.activity}",
                            entryBean.isCloned
                        )
                        ImageDataHandleImpl.clearIconCache(
                            0,
                            key
                        )
                    }
                }
            }
        }
    }

    override fun onClonedUpdated(context: Context, pkg: String?) {
        super.onClonedUpdated(context, pkg)
        DebugLog.d(TAG, "onClonedUpdated ${CalvoVoUtils.formatPkgName(pkg)}")

        // Removal must come first: if the add ran first, fresh beans equal to stale ones would be
        // skipped, and the removal would then leave the package with no clone entries.
        onClonedRemoved(context, pkg)
        onClonedAdded(context, pkg)
    }

    override fun onPackageAdded(context: Context, pkg: String?) {
        super.onPackageAdded(context, pkg)
        DebugLog.d(TAG, "onPackageAdded ${CalvoVoUtils.formatPkgName(pkg)}")
        // Only the current user's activities are added here; clones arrive through onClonedAdded.
        val launcherInfos = getLauncherActivityInfos(pkg, AppUserType.CURRENT_USER)
            ?.filter { activityInfo ->
                isActivityAvailable(activityInfo) && isComponentAvailable(activityInfo)
        }

        synchronized(mLock) {
            launcherInfos?.map { launcherActivityInfo ->
                EntryBean.Factory.createAppBean(
                    launcherActivityInfo,
                    launcherActivityInfo.user == multiUserHandle
                )
            }?.forEach { entryBean ->
                if (!mData.contains(entryBean)) {
                    entryBean.isHidden = ProtectAppHelper.getActiveInstance().isHidden(
                        entryBean.pkg, entryBean.isCloned
                    )
                    mData.add(entryBean)
                    DebugLog.d(TAG, "onPackageAdded add it, pkg =${entryBean.pkg}")
                }
            }
        }
    }

    override fun onPackageRemoved(context: Context, pkg: String?) {
        super.onPackageRemoved(context, pkg)
        DebugLog.d(TAG, "onPackageRemoved ${CalvoVoUtils.formatPkgName(pkg)}")

        synchronized(mLock) {
            mData.removeIf { entryBean ->
                (entryBean.pkg == pkg && !entryBean.isCloned).also {
                    if (it) {
                        val key = CalvoVoUtils.getAliasWithCloneChecked(
                            "${entryBean.pkg}#${entryBean.activity}",
                            entryBean.isCloned
                        )
                        ImageDataHandleImpl.clearIconCache(
                            0,
                            key
                        )
                    }
                }
            }
        }

        // Runs after the lock is released, and only when pkg is non-null.
        pkg?.let {
            ViewDataHandlerImpl.mRecentDataHandler?.toUpdateRecentList(it)
        }
    }

    override fun onPackageUpdated(context: Context, pkg: String?) {
        super.onPackageUpdated(context, pkg)
        DebugLog.d(TAG, "onPackageUpdated ${CalvoVoUtils.formatPkgName(pkg)}")
        // Removal then add, for the same ordering reason as onClonedUpdated.
        onPackageRemoved(context, pkg)
        onPackageAdded(context, pkg)
    }

    override fun onProtectListUpdate() {
        super.onProtectListUpdate()
        DebugLog.d(TAG, "onProtectListUpdate")
        // Only beans whose hidden state changed are written, and each change is logged.
        synchronized(mLock){
            mData.forEach { entryBean ->
                val isHidden = ProtectAppHelper.getActiveInstance().isHidden(
                    entryBean.pkg, entryBean.isCloned
                )
                if (entryBean.isHidden != isHidden) {
                    DebugLog.d(
                        TAG,
                        "onProtectListUpdate $isHidden ${CalvoVoUtils.formatPkgName(entryBean.pkg)} isClone:${entryBean.isCloned}"
                    )
                    entryBean.isHidden = isHidden
                }
            }
        }
    }

    override fun preload() {
        super.preload()
        // The hidden list is loaded before the flag is cleared, so the next full load already
        // filters the newly hidden packages.
        loadHidedLaunchIconAppList()
        hasLoadedAllApp = false
    }
}
