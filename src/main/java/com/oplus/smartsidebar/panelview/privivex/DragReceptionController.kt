/*
 * Coordinates a drag-and-drop transfer dock. It shows and dismisses a reception window through a
 * lazily built view helper, and saves shared content through a PriviVexFileManager. It also reacts
 * to that manager's transfer callbacks, because it registers itself as the manager's listener. A
 * save goes from saveFileToTransfer to the file manager, which is expected to call back
 * onTransferPrepare, possibly onTransferWithNoSpace, and then onTransferFinish. State shared
 * across these callbacks (isPriviVexFileSaving, isFromContentPortal) is set in the earlier
 * callbacks and cleared in onTransferFinish, so that order matters.
 */
package com.oplus.smartsidebar.panelview.privivex

import com.coloros.smartsidebar.R

import android.net.Uri
import android.os.Bundle
import app.res.StringIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.privivex.cloudsync.CloudSyncManager
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.panelview.privivex.filetransfer.ShareForTransfer
import com.oplus.smartsidebar.panelview.privivex.filetransfer.PriviVexFileListener
import com.oplus.smartsidebar.panelview.privivex.filetransfer.PriviVexFileManager
import com.oplus.smartsidebar.panelview.privivex.util.PriviVexUtil
import com.oplus.smartsidebar.panelview.privivex.util.TRANSFER_DOCK_FOLDER_PATH
import com.oplus.smartsidebar.panelview.privivex.util.getCurrentUsedSpaceForFolder
import com.oplus.smartsidebar.panelview.privivex.util.getFilesNumber
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import com.oplus.smartsidebar.utils.OsenseResEventUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.runInBackground
import com.oplus.smartsidebar.utils.runOnMainThread
import com.oplus.smartsidebar.utils.runSafely
import java.io.File

object DragReceptionController : PriviVexFileListener {
    private const val TAG = "DragReceptionController"
    /**
     * True from onTransferPrepare until onTransferFinish; only this object can change it.
     */
    var isPriviVexFileSaving = false
        private set
    val cloudSyncManager : CloudSyncManager by lazy {
        CloudSyncManager()
    }

    /**
     * Built on first use, so both callbacks are wired exactly once. A dropped item's clip data is
     * stored in a fresh Bundle in PriviVexUtil before the event is handed on for transfer.
     */
    private val mDragReceptionViewHelper by lazy {
        val dragReceptionViewHelper = DragReceptionViewHelper()
        dragReceptionViewHelper.onDragAndDropContentRecepted = {
            PriviVexUtil.lastHandleDragEventBundle = Bundle()
            PriviVexUtil.lastHandleDragEventBundle!!.putParcelable(
                "drag_event_clip_data",
                it.clipData
            )
            PriviVexUtil.handleTransferByDragEvent(it)
        }
        // Clicking the reception window opens the user panel in the file dock state.
        dragReceptionViewHelper.onWindowClickCallback = {
            ViewDataHandlerImpl.toShowUserPanel(SingleStateType.FILE_DOCK_SHOW_STATE)
        }
        dragReceptionViewHelper
    }

    /**
     * Picks what the window previews. With contents, the first item is used: type 0 maps to window
     * type 0 and any other type to 1. For example, 3 contents whose first has type 5 give
     * popup(false, value, 1, 3, fromPackage). A source-only share maps to type 2 with count 1 and
     * its image url.
     */
    private fun toUpdateReceptionWindow(
        transfer:ShareForTransfer
    ){
        runOnMainThread {
            transfer.apply {
                if(isHaveContentInfo()){
                    val contentInfo = contents[0]
                    val type = contentInfo.type
                    val value = contentInfo.value
                    // A null or empty first value shows nothing, even when later contents have
                    // values.
                    if(value.isNullOrEmpty()){
                        return@runOnMainThread
                    }
                    if(type == 0){
                        popupDragReceptionWindow(false,value,0, contents.size,fromPackage)
                    }else{
                        popupDragReceptionWindow(false,value,1, contents.size,fromPackage)
                    }
                }else if(isHaveSource()){
                    // falls back from title to subtitle to deeplink
                    val title = source?.title
                    val subTitle = source?.subTitle
                    // For example, an empty title with subtitle "abc" gives "abc". If both are
                    // empty, the deeplink is used, which may be null.
                    val firstValue = if (title.isNullOrEmpty()) {
                        if (!subTitle.isNullOrEmpty()) subTitle else source?.deeplink
                    } else title
                    val imgUrl = source?.url
                    popupDragReceptionWindow(false,firstValue,2, 1,fromPackage,imgUrl)
                }
            }
        }
    }

    /**
     * Switches to the main thread and passes all three flags straight to the helper.
     */
    fun dismissDragReceptionWindowIfNeeded(isEndDragEvent:Boolean = false,dismissWithEmpty:Boolean = false,dismissWindowIm : Boolean = false) = runOnMainThread{
        DebugLog.d(TAG,"dismissDragReceptionWindowIfNeeded")
        mDragReceptionViewHelper.dismissReceptionWindowWithAnim(isEndDragEvent,dismissWithEmpty,dismissWindowIm)
    }

    fun popupDragReceptionWindow(
        isStartDragEvent: Boolean = false,
        firstItem: String? = null,
        firstItemType: Int = 0,
        count: Int = 1,
        from: String? = null,
        linkImgUrl:String? = null) = runOnMainThread {
        // Failures while showing are logged and swallowed, so the statistics event is recorded
        // only after a successful show.
        try {
            DebugLog.d(
                TAG,
                "popupDragReceptionWindow:isStartDragEvent:$isStartDragEvent firstItem:$firstItem firstItemType:$firstItemType count:$count from:$from"
            )
            mDragReceptionViewHelper.showReceptionWindow(isStartDragEvent, firstItem, firstItemType, count, from,linkImgUrl)
            StatisticsHelper.onPriviVexActionSet("transfer_window_open")
        }catch (e:Exception){
            DebugLog.e(TAG,"popupDragReceptionWindow:exception",e)
        }
    }

    /**
     * Created with this object as listener, so the transfer callbacks below come from this
     * manager.
     */
    val mPriviVexFileManager: PriviVexFileManager by lazy {
        PriviVexFileManager(App.sContext,this)
    }

    /**
     * Counts files in the dock folder on the calling thread.
     */
    fun getCurrentFilesNumber():Int{
      return  getFilesNumber(File(TRANSFER_DOCK_FOLDER_PATH))
    }

    /**
     * Measures the dock folder on the calling thread and returns the value already formatted as a
     * string.
     */
    fun getCurrentUsedSpace():String{
      return  getCurrentUsedSpaceForFolder(File(TRANSFER_DOCK_FOLDER_PATH))
    }

    fun isReceptionWindowShowing():Boolean{
        return mDragReceptionViewHelper.isReceptionWindowShowing()
    }

    /**
     * Rejects a share with more items than the helper's maxCountOnce. For example, with a limit of
     * 10, 11 contents shows a toast, dismisses the window and returns false. Otherwise the manager
     * saves with id 0, and result keeps its false default unless that call returns.
     */
    fun saveFileToTransfer(shareForTransfer: ShareForTransfer):Boolean{
        var result = false
        val maxCountOnce = mDragReceptionViewHelper.maxCountOnce
        if(shareForTransfer.contents.size > maxCountOnce){
            ToastManager.showToast(ResourceUtil.getQuantityText(R.plurals.transfer_dock_count_restriction_toast,maxCountOnce))
            dismissDragReceptionWindowIfNeeded()
            return result
        }else{
            runSafely {
                result = mPriviVexFileManager.saveFileWithTransfer(0,shareForTransfer)
            }
            // The dialog check runs whether or not the save succeeded.
            runInBackground {
                if(PriviVexUtil.isShowPriviVexDialog()){
                    ViewDataHandlerImpl.toShowTransferDialog()
                }
            }
        }
        return result
    }

    fun showPriviVexTipsForBar() {
        mDragReceptionViewHelper.showBarTipsForPriviVex()
    }

    /**
     * Per-content progress is not acted on here.
     */
    override fun onTransferContentProcess(
        id: Int,
        isSuccess: Boolean,
        formatedSize: String?
    ) {

    }

    /**
     * Per-file progress is not acted on here.
     */
    override fun onTransferFileProcess(
        id: Int,
        fileSizeTotal: Long,
        fileSizeProcessed: Long,
        uri: Uri?,
        mimetype: String?
    ) {

    }

    /**
     * Set in onTransferWithNoSpace and read then cleared in onTransferFinish, so the saved toast
     * appears only if that callback ran earlier for the same transfer.
     */
    private var isFromContentPortal = false
    override fun onTransferFinish(id: Int, isAllFilesTransferSuccess: Boolean) {
        DebugLog.d(TAG,"onTransferFinish:$id  $isAllFilesTransferSuccess")
        // Cloud sync starts only after the account check, when every file succeeded and cloud is
        // supported.
        CloudSyncSwitchHelper.checkAccountInit {
            if(isAllFilesTransferSuccess && CloudSyncSwitchHelper.checkIsSupportCloud()){
                cloudSyncManager.startSync(true)
            }
        }
        if(isFromContentPortal && isAllFilesTransferSuccess){
            runOnMainThread {
                ToastManager.showToast(ResourceUtil.getStringRes(StringIds.transfer_dock_saved_tips))
            }
        }
        // Undoes what onTransferPrepare set: priority state, saving flag and background running.
        ViewDataHandlerImpl.toUpdateSingleState(SingleStateType.UI_PROCESS_PRIORITY_STATE, false)
        isPriviVexFileSaving = false
        isFromContentPortal = false
        OsenseResEventUtil.stopBackgroundRunning()
    }

    /**
     * Must pair with onTransferFinish, otherwise the priority state and background running stay
     * on.
     */
    override fun onTransferPrepare(id: Int) {
        DebugLog.d(TAG,"onTransferStart:$id")
        ViewDataHandlerImpl.toUpdateSingleState(SingleStateType.UI_PROCESS_PRIORITY_STATE, true)
        isPriviVexFileSaving = true
        OsenseResEventUtil.startBackgroundRunning()
    }
    /**
     * Only logs, using the same message text as onTransferPrepare.
     */
    override fun onTransferStart(id: Int, fileList: ArrayList<PriviVexFileInfo>) {
        DebugLog.d(TAG,"onTransferStart:$id")
    }

    override fun onTransferWithNoSpace(
        id: Int,
        isRomSize: Boolean,
        shareForTransfer: ShareForTransfer?,
        maxSizeForGb: Int
    ) {
        DebugLog.d(TAG,"id:$id isRomSizeAvailable:$isRomSize fromPackage:${shareForTransfer?.fromPackage}")
        // When isRomSize is true, a content portal share skips the window; any other non-null
        // share updates it.
        if(isRomSize){
            //如果是从内容门户进来的  那就不在这里showReceptionWindow
            isFromContentPortal = shareForTransfer?.fromPackage?.startsWith("com.oplus.contentportal") == true
            if (isFromContentPortal) {
                DebugLog.d(
                    TAG,
                    "is from contentPortal, so don't to show receptionWindow"
                )
            }else if (shareForTransfer != null){
                toUpdateReceptionWindow(shareForTransfer)
            }
        }else{
            // Otherwise a toast with the size limit in GB is shown, and the window is dismissed
            // with dismissWithEmpty set.
            runOnMainThread {
                ToastManager.showToast(ResourceUtil.getQuantityText(R.plurals.transfer_dock_storage_restriction_toast,maxSizeForGb))
            }
            dismissDragReceptionWindowIfNeeded(false,true)
        }
    }
}
