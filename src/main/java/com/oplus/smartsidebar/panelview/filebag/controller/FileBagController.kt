/*
 * Builds the three file lists (images, documents, others) for the sidebar file bag and manages the
 * life of its single panel view. Each subscribe method runs queryFiles on an IO thread. queryFiles
 * fetches media modified in the last 30 days, merges in recorded open times from a per-type cache,
 * adds opened files that fall outside that window, and sorts newest first before handing the list
 * to the main thread. Each type keeps its own open-time map, comparison bean and recorded-path
 * set, while lastQueryTime is shared by all three. Opening, closing and delayed destruction are
 * posted to the main thread and share panelView, destroyRunnable and the launcher state written
 * through SettingProviderUtil.
 */
package com.oplus.smartsidebar.panelview.filebag.controller

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.View
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.calvovo.PriorityService
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps.Consts
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.utils.NoticeManager
import com.oplus.smartsidebar.panelview.filebag.utils.FileBagCloseUtil
import com.oplus.smartsidebar.panelview.filebag.utils.PermissionUtils
import com.oplus.smartsidebar.panelview.filebag.utils.SettingProviderUtil
import com.oplus.smartsidebar.panelview.filebag.view.FileBagPanelView
import com.oplus.smartsidebar.utils.postToMainHandler
import com.oplus.smartsidebar.utils.runOnMainThread
import io.reactivex.rxjava3.schedulers.Schedulers
import app.model2.OpenTimeBean
import app.panelview.model.FileViewData
import app.panelview.model.ViewData
import app.res.StringIds
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.functions.Predicate

object FileBagController {
    private const val TAG = "FileBagController"
    /**
     * Kept across a close that asks for delayed release, so a reopen within two minutes reuses the
     * same view; setting it to null drops the view.
     */
    var panelView: FileBagPanelView? = null
    /**
     * True only when the launcher package opened the panel with both coordinates positive; reset
     * to false on close.
     */
    var launchedFromLauncher = false
    var launchX = 0
    var launchY = 0

    /**
     * Baseline for onConfigurationChanged; stays null until captureConfiguration is called.
     */
    private var lastConfiguration: Configuration? = null
    /**
     * Delayed destroy posted on the panel view; cleared when the panel is reopened or destroyed.
     */
    private var destroyRunnable: Runnable? = null

    /**
     * Per-type caches for viewType 1 (images), 2 (documents) and 3 (others): the open-time map
     * keyed by path, the bean compared against to detect new opens, and the paths recorded during
     * the last query.
     */
    private val imageOpenTimeMap = HashMap<String, OpenTimeBean>()
    private val imageOpenTimeEntry = OpenTimeBean()
    private val imageOpenPaths = HashSet<String>()
    private val documentOpenTimeMap = HashMap<String, OpenTimeBean>()
    private val documentOpenTimeEntry = OpenTimeBean()
    private val documentOpenPaths = HashSet<String>()
    private val otherOpenTimeMap = HashMap<String, OpenTimeBean>()
    private val otherOpenTimeEntry = OpenTimeBean()
    private val otherOpenPaths = HashSet<String>()
    /**
     * End time in milliseconds of the most recent queryFiles, shared by all types; -1 until the
     * first query finishes.
     */
    private var lastQueryTime = -1L
    var fileQueryHelper = MediaStoreHelper()
        private set
    private var openTimeCache = FileOpenTimeHelper()

    /**
     * Sorts the newest open time first by swapping the arguments; both elements must be non-null.
     */
    private class OpenTimeDescComparator : Comparator<FileViewData> {
        override fun compare(o1: FileViewData?, o2: FileViewData?): Int =
            compareValues(o2!!.fileBean.openTime, o1!!.fileBean.openTime)
    }

    /**
     * viewType selects the category: 1 images, 2 documents, 3 others. Runs on the IO scheduler
     * through the subscribe methods.
     */
    private fun queryFiles(viewType: Int): MutableList<FileViewData> {
        val startTime = System.currentTimeMillis()
        val formatTimeEnd = startTime / 1000
        // The media query works in seconds: 30 days is 2,592,000 seconds, so the window is
        // [now/1000 - 2,592,000, now/1000].
        val queryTimeStart = formatTimeEnd - 30 * 24 * 60 * 60
        val fileList = fileQueryHelper.queryMediaFiles(viewType, queryTimeStart, formatTimeEnd)
        val result = fileList.first
        val openTimePathSet = fileList.second
        val endQueryFile = System.currentTimeMillis()
        // The second element of the query result is the path set that loadOpenTimeMap checks
        // against the type's recorded paths to decide whether the cached open-time map can be
        // reused.
        val openTimeMap = getOpenTimeMap(viewType, openTimePathSet, startTime)
        val endQueryOpenTime = System.currentTimeMillis()
        val sortedFileList = sortFilesByOpenTime(result.toMutableList(), openTimeMap, viewType, startTime)
        val endTime = System.currentTimeMillis()
        // Set only after the whole query so loadOpenTimeMap can compare it with the start time of
        // a later query.
        lastQueryTime = endTime
        DebugLog.d(
            TAG,
            "queryFiles " +
                    " queryTime " + (endTime - startTime) + " ms ;" +
                    " queryMediaFiles " + (endQueryFile - startTime) + " ms ;" +
                    " queryFileOpenTime " + (endQueryOpenTime - endQueryFile) + " ms ;" +
                    " sortFilesByOpenTime " + (endTime - endQueryOpenTime) + " ms"
        )
        return sortedFileList
    }

    /**
     * With no open times, every file keeps its current openTime. Otherwise files from the query
     * get the later of their open time and dateModified, and opened files outside the query are
     * added in a second pass. Returns a new mutable list sorted newest first.
     */
    private fun sortFilesByOpenTime(
        result: MutableList<FileViewData>,
        openTimeMap: HashMap<String, OpenTimeBean>,
        viewType: Int,
        startTime: Long,
    ): MutableList<FileViewData> {
        val totalFiles = ArrayList<FileViewData>()
        if (openTimeMap.size > 0) {
            val updateMediaFileOpenTimeStart = System.currentTimeMillis()
            recordOpenedPaths(result, openTimeMap, totalFiles, viewType)
            val updateMediaFileOpenTimeEnd = System.currentTimeMillis()
            // recordOpenedPaths removes every matched path, so any entry left here is an opened
            // file that the 30-day modified-time query did not return.
            if (openTimeMap.size > 0) {
                queryMediaForOpenFile(startTime, openTimeMap, viewType, totalFiles)
            }
            val queryMediaForOpenFileEnd = System.currentTimeMillis()
            DebugLog.d(
                TAG,
                "sortFilesByOpenTime" +
                        " updateMediaFileOpenTime " + (updateMediaFileOpenTimeEnd - updateMediaFileOpenTimeStart) + " ms ;" +
                        " queryMediaForOpenFile " + (queryMediaForOpenFileEnd - updateMediaFileOpenTimeEnd) + " ms"
            )
        } else {
            totalFiles.addAll(result)
        }
        val sortedDescBy = System.currentTimeMillis()
        val sortedFileList = totalFiles.sortedWith(OpenTimeDescComparator())
        val sortedEndTime = System.currentTimeMillis()
        DebugLog.d(
            TAG,
            "sortFilesByOpenTime sortedByDescending spend " + (sortedEndTime - sortedDescBy) +
                    " ms ; fileSize " + sortedFileList.size + " "
        )
        return ArrayList(sortedFileList)
    }

    /**
     * Stamps each queried file with the later of its recorded open time and dateModified, or with
     * dateModified alone when no record exists. Matched entries are removed from openTimeMap,
     * which is a copy made by refreshOpenTimeMap or loadOpenTimeMap, so the type's cache keeps
     * them.
     */
    private fun recordOpenedPaths(
        result: MutableList<FileViewData>,
        openTimeMap: HashMap<String, OpenTimeBean>,
        totalFiles: ArrayList<FileViewData>,
        viewType: Int,
    ) {
        val openTimePathSet = HashSet<String>()
        result.forEach { item ->
            val path = item.fileBean.absolutePath ?: ""
            val openTimeBean = openTimeMap[path]
            var recentOpenTime = item.fileBean.dateModified
            if (openTimeBean != null) {
                recentOpenTime = openTimeBean.openTime.coerceAtLeast(item.fileBean.dateModified)
                openTimeMap.remove(path)
            }
            item.fileBean.openTime = recentOpenTime
            totalFiles.add(item)
            openTimePathSet.add(path)
        }
        // Replaces the type's recorded paths with every path from this query, whether or not it
        // had an open time.
        if (viewType == 1) {
            imageOpenPaths.clear()
            imageOpenPaths.addAll(openTimePathSet)
        }
        if (viewType == 2) {
            documentOpenPaths.clear()
            documentOpenPaths.addAll(openTimePathSet)
        }
        if (viewType == 3) {
            otherOpenPaths.clear()
            otherOpenPaths.addAll(openTimePathSet)
        }
    }

    /**
     * 查询打开时间与createTime区域重叠的数据
     *
     * @param timeStart 全局查询时间的开始
     * @param openTimeMap 搜集到的打开时间map
     * @param viewType 查询类型
     * @param list 需要添加的数据的list
     */
    private fun queryMediaForOpenFile(
        timeStart: Long,
        openTimeMap: HashMap<String, OpenTimeBean>,
        viewType: Int,
        list: ArrayList<FileViewData>,
    ) {
        val openTimePathSet = HashSet<String>()
        // Open times are in milliseconds, so this window reaches back 2,592,000,000 ms from the
        // query's start, unlike the seconds-based window in queryFiles.
        val openTimeStart = timeStart - 30 * 24 * 60 * 60 * 1000L
        val openTimeEnd = timeStart
        // -1 means no entry has been found yet. The loop keeps the smallest and largest createTime
        // among the entries whose open time lies in the window.
        var startTime = -1L
        var endTime = -1L
        DebugLog.d(TAG, "queryMediaForOpenFile openTimeFileMap " + openTimeMap.size)
        openTimeMap.entries.forEach {
            val createTime = it.value.createTime
            val openTime = it.value.openTime
            if (openTime in openTimeStart..openTimeEnd) {
                if (startTime == -1L) {
                    startTime = createTime
                }
                if (startTime > createTime) {
                    startTime = createTime
                }
                if (endTime == -1L) {
                    endTime = createTime
                }
                if (endTime < createTime) {
                    endTime = createTime
                }
            }
        }
        if (startTime != -1L && startTime <= endTime) {
            // Converts to seconds and widens the range by one second on each side so truncation
            // cannot drop the edge files. Example: createTimes 5,000,500 and 9,000,900 ms give a
            // query from 4,999 to 9,001 seconds.
            val startTimeS = (startTime / 1000) - 1
            val endTimeS = (endTime / 1000) + 1
            val pair = fileQueryHelper.queryMediaFiles(viewType, startTimeS, endTimeS)
            val queryMediaFile = pair.first
            // A file found in the createTime range is kept only if its path has an entry in
            // openTimeMap. That entry's open time is used as is, without the window check applied
            // above.
            queryMediaFile.forEach {
                val path = it.fileBean.absolutePath
                val bean = if (path != null) openTimeMap[path] else null
                if (bean != null) {
                    it.fileBean.openTime = bean.openTime
                    list.add(it)
                    path?.let { it1 -> openTimePathSet.add(it1) }
                }
            }
        }
        // Adds to the paths already written by recordOpenedPaths instead of replacing them.
        if (viewType == 1) {
            imageOpenPaths.addAll(openTimePathSet)
        }
        if (viewType == 2) {
            documentOpenPaths.addAll(openTimePathSet)
        }
        if (viewType == 3) {
            otherOpenPaths.addAll(openTimePathSet)
        }
    }

    /**
     * 查询有打开时间的文件并刷新openTimeMap
     *
     * @param type 查询类型
     * @param openTimeMap 需要记录时间和路径的map
     * @param compareBean 需要比较的时间和路径的bean
     * @param newMap 最终需要的新map
     */
    private fun refreshOpenTimeMap(
        type: Int,
        openTimeMap: HashMap<String, OpenTimeBean>,
        compareBean: OpenTimeBean,
        newMap: HashMap<String, OpenTimeBean>,
        startTime: Long,
    ) {
        // The third element decides whether the cache is replaced; when it is false, the existing
        // cache is kept and copied out. A non-null second element becomes the comparison bean that
        // loadOpenTimeMap checks later.
        val pair = openTimeCache.queryOpenTimeFiles(type, false, startTime)
        val newPathTimeMap = pair.first
        val openTimeBean = pair.second
        if (pair.third) {
            openTimeMap.clear()
            openTimeMap.putAll(newPathTimeMap)
        }
        openTimeBean?.let {
            compareBean.filePath = it.filePath
            compareBean.openTime = it.openTime
        }
        // newMap receives a shallow copy, so callers can remove keys without touching the cache;
        // the OpenTimeBean objects themselves are shared.
        newMap.clear()
        newMap.putAll(openTimeMap)
    }

    /**
     * 获取文件打开时间，注意此方法不是和表数据的顺序一一对应
     */
    private fun getOpenTimeMap(
        viewType: Int,
        openTimePathSet: HashSet<String>,
        startTime: Long,
    ): HashMap<String, OpenTimeBean> {
        // A viewType other than 1, 2 or 3 yields an empty map, so sortFilesByOpenTime leaves open
        // times unchanged.
        val newOpenTimeMap = HashMap<String, OpenTimeBean>()
        if (viewType == 1) {
            loadOpenTimeMap(
                viewType,
                imageOpenTimeMap,
                imageOpenTimeEntry,
                imageOpenPaths,
                openTimePathSet,
                newOpenTimeMap,
                startTime
            )
        }
        if (viewType == 2) {
            loadOpenTimeMap(
                viewType,
                documentOpenTimeMap,
                documentOpenTimeEntry,
                documentOpenPaths,
                openTimePathSet,
                newOpenTimeMap,
                startTime
            )
        }
        if (viewType == 3) {
            loadOpenTimeMap(
                viewType,
                otherOpenTimeMap,
                otherOpenTimeEntry,
                otherOpenPaths,
                openTimePathSet,
                newOpenTimeMap,
                startTime
            )
        }
        return newOpenTimeMap
    }

    /**
     * 缓存的打开时间map仍然有效时直接复用，否则重新查询
     */
    private fun loadOpenTimeMap(
        type: Int,
        openTimeMap: HashMap<String, OpenTimeBean>,
        compareBean: OpenTimeBean,
        fileBagPathSet: HashSet<String>,
        tableOpenPathSet: HashSet<String>,
        targetMap: HashMap<String, OpenTimeBean>,
        startTime: Long,
    ) {
        // Rebuilds when the cache is empty, or when lastQueryTime is later than this query's
        // start, which means another query finished after this one began.
        if (openTimeMap.isEmpty()) {
            refreshOpenTimeMap(
                type, openTimeMap, compareBean, targetMap, startTime
            )
        } else if (lastQueryTime > startTime) {
            refreshOpenTimeMap(
                type, openTimeMap, compareBean, targetMap, startTime
            )
        } else {
            // Changes the stored path set in place. Afterwards it holds only paths recorded last
            // time that the current table query did not report, and any such path forces a
            // rebuild.
            fileBagPathSet.removeAll(tableOpenPathSet)
            if (fileBagPathSet.isNotEmpty()) {
                refreshOpenTimeMap(
                    type, openTimeMap, compareBean, targetMap, startTime
                )
            } else {
                // Lighter query (second argument true). Its bean is compared with the stored
                // comparison bean by path and open time; a null bean or any difference triggers a
                // rebuild.
                val pair = openTimeCache.queryOpenTimeFiles(type, true, startTime)
                var subtractArgs = pair.second
                if (subtractArgs == null || subtractArgs.filePath != compareBean.filePath ||
                    subtractArgs.openTime != compareBean.openTime
                ) {
                    refreshOpenTimeMap(
                        type, openTimeMap, compareBean, targetMap, startTime
                    )
                } else {
                    // Nothing has changed, so the cached map is copied out as is.
                    targetMap.clear()
                    targetMap.putAll(openTimeMap)
                }
            }
        }
    }

    /**
     * Only logs the size; every list passes.
     */
    private object ImageListFilter : Predicate<List<ViewData>> {
        override fun test(list: List<ViewData>): Boolean {
            DebugLog.d(TAG, "subscribeImageData: ${list.size}")
            return true
        }
    }

    /**
     * Turns any query error into an empty list, so the consumer receives one empty emission
     * instead of an error.
     */
    private object ImageErrorHandler : Function<Throwable, List<ViewData>> {
        override fun apply(t: Throwable): List<ViewData> {
            DebugLog.d(TAG, "subscribeImageData ,onErrorReturn: ${t.message}")
            return emptyList()
        }
    }

    @SuppressLint("CheckResult")
    fun subscribeImageData(consumer: Consumer<List<ViewData>>) {
        // Emits a single list per call. The query runs on the IO scheduler and the consumer is
        // called on the main thread; the returned Disposable is not kept.
        Observable.create<List<ViewData>> { emitter -> emitter.onNext(queryFiles(1)) }
            .onErrorReturn(ImageErrorHandler)
            .filter(ImageListFilter)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer)
    }

    /**
     * Document counterpart of ImageListFilter; logs the size and passes every list.
     */
    private object DocumentListFilter : Predicate<List<ViewData>> {
        override fun test(list: List<ViewData>): Boolean {
            DebugLog.d(TAG, "subscribeDocumentData: ${list.size}")
            return true
        }
    }

    private object DocumentErrorHandler : Function<Throwable, List<ViewData>> {
        override fun apply(t: Throwable): List<ViewData> {
            DebugLog.d(TAG, "subscribeDocumentData ,onErrorReturn: ${t.message}")
            return emptyList()
        }
    }

    @SuppressLint("CheckResult")
    fun subscribeDocumentData(consumer: Consumer<List<ViewData>>) {
        // Same pipeline as subscribeImageData, with viewType 2.
        Observable.create<List<ViewData>> { emitter -> emitter.onNext(queryFiles(2)) }
            .onErrorReturn(DocumentErrorHandler)
            .filter(DocumentListFilter)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer)
    }

    private object OtherListFilter : Predicate<List<ViewData>> {
        override fun test(list: List<ViewData>): Boolean {
            DebugLog.d(TAG, "subscribeOtherData: ${list.size}")
            return true
        }
    }

    private object OtherErrorHandler : Function<Throwable, List<ViewData>> {
        override fun apply(t: Throwable): List<ViewData> {
            DebugLog.d(TAG, "subscribeOtherData ,onErrorReturn: ${t.message}")
            return emptyList()
        }
    }

    @SuppressLint("CheckResult")
    fun subscribeOtherData(consumer: Consumer<List<ViewData>>) {
        // Same pipeline as subscribeImageData, with viewType 3.
        Observable.create<List<ViewData>> { emitter -> emitter.onNext(queryFiles(3)) }
            .onErrorReturn(OtherErrorHandler)
            .filter(OtherListFilter)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer)
    }

    /**
     * Shows the panel only when showPermissionDialog returns true and otherwise writes launcher
     * state 2. The lambda it passes writes state 0. from is the launch package and is passed on to
     * statistics.
     */
    private fun checkPermissionOrShow(from: String) {
        if (PermissionUtils.showPermissionDialog(
                { SettingProviderUtil.setFileBagStateForLauncher(0) },
                StringIds.coloros_ep_recent_all_file_permission_desc
            )
        ) {
            // Reuses a view kept by a delayed close when one exists.
            if (panelView == null) {
                panelView = FileBagPanelView(App.sContext)
            }
            panelView?.let {
                it.showFileBag()
                if (launchedFromLauncher) {
                    SettingProviderUtil.setFileBagStateForLauncher(1)
                }
                // Cancels a pending delayed destroy so the reused view is not dropped while it is
                // showing.
                destroyRunnable?.let { destroyRunnable ->
                    it.removeCallbacks(destroyRunnable)
                    FileBagController.destroyRunnable = null
                }
                it.performEnterAndExitAnim(true)
            }
            PriorityService.startService()
            StatisticsHelper.onFileBagStart(from)
        } else {
            SettingProviderUtil.setFileBagStateForLauncher(2)
        }
    }

    /**
     * The body runs on the main thread, but FileBagCloseUtil.onFileBagClosed runs on the caller's
     * thread even when no panel exists. needAnim plays the exit animation before release;
     * otherwise releaseDelay keeps the view for 120,000 ms (two minutes) so it can be reused.
     */
    fun closeFileBagPanel(needAnim: Boolean = true, releaseDelay: Boolean = false) {
        runOnMainThread {
            NoticeManager.removeRecentNoticeDialogIfNeeded()
            // With no panel, only a pending permission dialog is removed, and PriorityService is
            // not stopped on this path.
            if (panelView == null) {
                PermissionUtils.removePermissionDialog()
                return@runOnMainThread
            }
            if (launchedFromLauncher) {
                SettingProviderUtil.setFileBagStateForLauncher(0)
            }
            if (needAnim) {
                // The view is released and cleared only after the exit animation ends.
                panelView?.performEnterAndExitAnim(false) {
                    panelView?.releaseCallbacks()
                    panelView = null
                    launchedFromLauncher = false
                }
            } else {
                panelView?.releaseCallbacks()
                if (releaseDelay) {
                    // When it fires, the runnable destroys the view only if the view is still
                    // hidden.
                    destroyRunnable = Runnable {
                        destroyCachedFileBagViewIfNeeded()
                    }
                    panelView?.postDelayed(destroyRunnable
                        , 120000L)
                } else {
                    panelView = null
                }
                launchedFromLauncher = false
            }

            PriorityService.stopService()
        }
        FileBagCloseUtil.onFileBagClosed()
    }

    /**
     * Does nothing when there is no view or the view is attached and visible, so a panel reopened
     * before the timer fires survives.
     */
    fun destroyCachedFileBagViewIfNeeded() {
        runOnMainThread {
            if (panelView == null || isPanelVisible()) {
                return@runOnMainThread
            }
            destroyRunnable?.let { destroyRunnable ->
                panelView?.removeCallbacks(destroyRunnable)
                this.destroyRunnable = null
            }
            DebugLog.d(TAG, "destroyCachedFileBagView performed")
            panelView = null
        }
    }

    /**
     * Returns false when no view exists; an attached view that is GONE or INVISIBLE counts as
     * hidden.
     */
    fun isPanelVisible(): Boolean {
        return panelView?.let {
            it.isAttachedToWindow && it.visibility == View.VISIBLE
        } ?: false
    }

    /**
     * Takes a copy, so later changes to the live configuration do not alter the baseline.
     */
    fun captureConfiguration() {
        lastConfiguration = Configuration(App.sContext.resources.configuration)
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        var needClosePanel = false
        // diff returns a bit mask of changed fields. The baseline is then updated, so the next
        // call compares against this configuration.
        val diff = newConfig.diff(lastConfiguration)
        lastConfiguration?.updateFrom(newConfig)
        // Any one of these six changes closes the panel. Example: rotating the device sets
        // CONFIG_ORIENTATION, so the panel closes.
        if (diff.and(ActivityInfo.CONFIG_LAYOUT_DIRECTION) != 0) {
            DebugLog.d(TAG, "diff contains CONFIG_LAYOUT_DIRECTION")
            needClosePanel = true
        }
        if (diff.and(ActivityInfo.CONFIG_LOCALE) != 0) {
            DebugLog.d(TAG, "diff contains CONFIG_LOCALE")
            needClosePanel = true
        }
        if (diff.and(ActivityInfo.CONFIG_DENSITY) != 0) {
            DebugLog.d(TAG, "diff contains CONFIG_DENSITY")
            needClosePanel = true
        }
        if (diff.and(ActivityInfo.CONFIG_SCREEN_SIZE) != 0) {
            DebugLog.d(TAG, "diff contains CONFIG_SCREEN_SIZE")
            needClosePanel = true
        }
        if (diff.and(ActivityInfo.CONFIG_ORIENTATION) != 0) {
            DebugLog.d(TAG, "diff contains CONFIG_ORIENTATION")
            needClosePanel = true
        }
        if (diff.and(ActivityInfo.CONFIG_UI_MODE) != 0) {
            DebugLog.d(TAG, "diff contains CONFIG_UI_MODE")
            needClosePanel = true
        }
        if (!needClosePanel) {
            return
        }
        // Closes without animation and without delayed release, so the view is dropped at once and
        // rebuilt on the next open.
        closeFileBagPanel(false, false)
    }

    /**
     * Always returns true at once, because the work is posted to the main handler. Example:
     * launchX 120 and launchY 0 from the launcher give launchedFromLauncher false, since both
     * coordinates must be positive.
     */
    fun onFileBagPanelCreateAndShow(launchPackage: String, launchX: Int?, launchY: Int?): Boolean {
        postToMainHandler {
            this.launchX = launchX ?: 0
            this.launchY = launchY ?: 0
            launchedFromLauncher = this.launchX > 0 && this.launchY > 0 &&
                    launchPackage == Consts.PKG_LAUNCHER
            DebugLog.d(TAG, "mLaunchPackage $launchPackage mLaunchX ${this.launchX} mLaunchY ${this.launchY}")
            ViewDataHandlerImpl.forceClosePanelOrEditView()
            val fileDeclarationStatus = CalvoVoSettingsValueProxy.getFileDeclarationStatus(App.sContext)
            // Any status other than 1 shows the notice first. Launcher state is 2 while the notice
            // is shown and 0 if it is declined; the permission check runs if it is accepted.
            if (fileDeclarationStatus != 1) {
                SettingProviderUtil.setFileBagStateForLauncher(2)
                NoticeManager.showFileNotice(true) { isPositive ->
                    if (isPositive) {
                        checkPermissionOrShow(launchPackage)
                    } else {
                        SettingProviderUtil.setFileBagStateForLauncher(0)
                    }
                }
            } else {
                checkPermissionOrShow(launchPackage)
            }
        }
        return true
    }

}
