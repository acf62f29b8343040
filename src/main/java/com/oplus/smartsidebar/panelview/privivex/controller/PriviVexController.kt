/*
 * Builds the grouped transfer list for the panel and runs clear and delete actions on stored
 * transfer entries. subscribeAllLabelData reads all stored file infos on an io thread. It deletes
 * entries that lack a mediaStoreUri and merges the rest with files still being saved.
 * buildSecondList then sorts them newest first and groups them by groupUUId. When cloud support is
 * on, a one-item header group goes in front. Clear and delete go through a lazily created file
 * manager, pass a callback that pauses cloud sync, and then record a statistics event.
 */
package com.oplus.smartsidebar.panelview.privivex.controller

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.privivex.DragReceptionController
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.panelview.privivex.filetransfer.PriviVexFileManager
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferDeepLinkData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferFileData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferGroupHeaderData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferTextData
import com.oplus.smartsidebar.permanent.repository.database.PriviVexRepository
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import com.oplus.smartsidebar.utils.runSafely
import app.panelview.model.ViewData
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

object PriviVexController {
    var isShowSecondList: Boolean = true   // 是否显示第二个列表
    private const val TAG: String = "PriviVexController"

    /**
     * Rebuilt on each subscription only when cloud is supported; being lateinit, reading it before
     * the first such subscription throws.
     */
    private lateinit var cloudHeaders: ArrayList<ViewData>
    /**
     * Created on first access with the application context, so clear and delete share one
     * instance.
     */
    private val priviVexFileManager by lazy {
        PriviVexFileManager(App.sContext, null)
    }

    private fun buildSecondList(
        dbList: List<PriviVexFileInfo>?,
        savingList: List<PriviVexFileInfo>?
    ): ArrayList<MutableList<ViewData>> {
        val dbSize = dbList?.size
        val savingListSize = savingList?.size
        DebugLog.d(TAG, "buildSecondList dbList=$dbSize savingList=$savingListSize")
        // dataList是合并结果
        val dataList: ArrayList<PriviVexFileInfo> = ArrayList()
        // Either list may be null; a null list adds nothing, so two nulls give an empty result.
        dbList?.forEach { dataList.add(it) }
        savingList?.forEach { dataList.add(it) }
        DebugLog.d(TAG, "buildSecondList tempList=${dataList.size}")
        // 按时间排完序，再分组，返回结果
        val sortedList: List<PriviVexFileInfo> = dataList.sortedByDescending { it.updateTime }
        val groupList: Map<String, List<ViewData>> =
            sortedList.groupBy { it.groupUUId!! }.mapValues {
                it.value.map { info ->
                    // 1: 文本, 6: deeplink, 其余按文件处理
                    when (info.fileType) {
                        1 -> TransferTextData(info)
                        6 -> TransferDeepLinkData(info)
                        else -> TransferFileData(info)
                    }
                }
            }
        // groupBy keeps groups in order of first appearance, so groups are ordered by their newest
        // entry. Example: A at 5, B at 9, A at 7 sorts to B9, A7, A5 and gives the groups [B] and
        // [A7, A5].
        return ArrayList(groupList.values.map { it.toMutableList() })
    }

    fun clearTransferData() {
        priviVexFileManager.clearAllFiles({
            runSafely {
                DragReceptionController.cloudSyncManager.pauseSync()
                DragReceptionController.mPriviVexFileManager.clearSavingTasks()
                DragReceptionController.mPriviVexFileManager.clearCacheCapacity()
            }
        }, {})
        StatisticsHelper.onPriviVexActionSet("transfer_menu_clean")
    }

    fun deleteTransferData(list: List<ViewData>) {
        // Rows that are not TransferData, such as the group header, are dropped before deletion.
        val deleteList = list.mapNotNullTo(ArrayList()) {
            (it as? TransferData)?.fileInfo
        }
        priviVexFileManager.deleteFiles(deleteList, {
            runSafely {
                DragReceptionController.cloudSyncManager.pauseSync()
            }
        }, {})
        StatisticsHelper.onPriviVexActionSet("transfer_file_delete")
    }

    fun subscribeAllLabelData(consumer: Consumer<ArrayList<MutableList<ViewData>>>) {
        Observable.create<ArrayList<MutableList<ViewData>>> { emitter ->
            var dbList = PriviVexRepository.getAllFileInfos()
            var filterDbList: List<PriviVexFileInfo>? = null
            val needRemoveList: ArrayList<PriviVexFileInfo> =
                ArrayList<PriviVexFileInfo>()
            // 去除 mediaStoreUri 为空而不可显示的数据，filterDbList用来参与显示加载
            if (dbList != null) {
                // Entries are split in one pass: those without a mediaStoreUri go to
                // needRemoveList and are excluded from display.
                filterDbList = dbList.filter {
                    if (it.mediaStoreUri == null) {
                        needRemoveList.add(it)
                        return@filter false
                    } else {
                        return@filter true
                    }
                }
                // Entries with no mediaStoreUri are deleted from the repository here; only
                // filterDbList is shown.
                PriviVexRepository.deleteFileInfos((needRemoveList))
            }
            // Holds the count before filtering, so the log shows how many entries were removed.
            var showSecondListNum = dbList?.size
            var containMediaStoreNum = filterDbList?.size
            DebugLog.d(
                TAG,
                "subscribeAllLabelData filter for mediaStoreUri, dbList.size=$showSecondListNum , filterDbList.size=$containMediaStoreNum"
            )
            // 合并正在保存中的数据，按时间排序
            val savingListCache: ArrayList<PriviVexFileInfo> =
                DragReceptionController.mPriviVexFileManager.savingPriviVexFiles
            var zippedList = buildSecondList(filterDbList, savingListCache)
            if (CloudSyncSwitchHelper.checkIsSupportCloud()) {
                DebugLog.d(TAG, "subscribeAllLabelData add header.")
                cloudHeaders = ArrayList()
                cloudHeaders.add(TransferGroupHeaderData())
                // Index 0 puts the header group above all file groups.
                zippedList.add(0, cloudHeaders)
            } else {
                DebugLog.d(TAG, "subscribeAllLabelData need not add header.")
            }
            // Emits exactly once and never completes, so the consumer gets a single snapshot per
            // subscription.
            emitter.onNext(zippedList)
        }.onErrorReturn {
            DebugLog.d(TAG, "subscribeAllLabelData,onErrorReturn: " + it.message)
            ArrayList()
        }.filter {
            DebugLog.d(TAG, "get subscribeAllLabelData: " + it.size)
            true
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(consumer)
    }
}
