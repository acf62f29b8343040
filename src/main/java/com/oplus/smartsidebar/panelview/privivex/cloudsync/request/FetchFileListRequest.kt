/*
 * Fetches the cloud file list page by page through TransmitSdkAgent, collects every page's
 * entries, and hands the complete list and the free space to the callback once the last page has
 * arrived. startRequest begins at currentPage, and each successful response advances currentPage
 * and requests the next page until it passes totalPageNum. A failure on any page reports only the
 * error code and ends the chain, so entries already collected are not delivered. Pause, resume and
 * terminate do nothing, so once a fetch has started it runs until the last page or a failure.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync.request

import andes.oplus.transmitFileKit.TransmitSdkAgent
import andes.oplus.transmitFileKit.pojo.FileInfo
import callback.FileListCallback
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.IFileRequest
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.RequestState
import com.oplus.smartsidebar.utils.runDelayed
import java.util.concurrent.atomic.AtomicReference

class FetchFileListRequest(
    val authToken: String,
    val callBack: FetchFileInfoCallBack
) : IFileRequest {

    /**
     * FetchFileInfoCallBack
     */
    interface FetchFileInfoCallBack {
        /**
         * onFetchFileList
         *
         * @param freeSpace freeSpace
         * @param fileList fileList
         */
        fun onFetchFileList(freeSpace: Long, fileList: List<FileInfo>)

        /**
         * onFailed
         *
         * @param code code
         */
        fun onFailed(code: Int)
    }

    /**
     * One-based page to request next; it starts at 1 and is advanced after each successful page,
     * so a second startRequest continues from where the chain stopped.
     */
    private var currentPage = 1

    /**
     * Starts as IDLE; nothing in this class changes it.
     */
    override var requestState: AtomicReference<RequestState> =
        AtomicReference(RequestState.IDLE)
    override fun startRequest() {
        startFetchFileList(currentPage, callBack)
    }

    override fun pauseRequest() {
    }

    override fun resumeRequest() {
    }

    override fun terminateRequest() {
    }

    override fun showSyncProgress(title: String, content: String, progress: Int) {
        super.showSyncProgress(title, content, progress)
    }

    /**
     * The currentPage parameter shadows the field, which is why the callback below qualifies the
     * field with this@FetchFileListRequest.
     */
    private fun startFetchFileList(currentPage: Int, callBack: FetchFileInfoCallBack) {
        TransmitSdkAgent.getInstance().getFileList(
            authToken, currentPage, PAGE_SIZE,
            object : FileListCallback {
                override fun onFailure(errorCode: Int) {
                    // Failure is posted through runDelayed and no further page is requested.
                    runDelayed {
                        callBack.onFailed(errorCode)
                    }
                }

                override fun onSuccessful(
                    freeSpace: Long,
                    pageNum: Int,
                    pageSize: Int,
                    totalNum: Int,
                    totalPageNum: Int,
                    fileList: List<FileInfo>?
                ) {
                    DebugLog.d(
                        TAG,
                        "pageNum $pageNum pageSize $pageSize totalNum $totalNum " +
                                "currentPage ${this@FetchFileListRequest.currentPage} " +
                                "totalPage $totalPageNum ${fileList?.size}"
                    )
                    // The counter is incremented before the comparison below. With totalPageNum 3,
                    // page 1 leaves it at 2 and fetches again, and page 3 leaves it at 4, which
                    // ends the chain.
                    this@FetchFileListRequest.currentPage += 1
                    // Each page overwrites this value, so the free space reported is the one from
                    // the last response.
                    this@FetchFileListRequest.leftSpace = freeSpace
                    // A null page list adds nothing, but the page still counts toward the total.
                    if (fileList != null) {
                        cloudFileList.addAll(fileList)
                    }
                    // Fetch the next page while pages remain, otherwise deliver the collected list
                    if (this@FetchFileListRequest.currentPage <= totalPageNum) {
                        startFetchFileList(this@FetchFileListRequest.currentPage, callBack)
                    } else {
                        // When totalPageNum is 0, the first response delivers at once.
                        runDelayed {
                            // The callback receives the accumulating ArrayList itself, not a
                            // snapshot.
                            callBack.onFetchFileList(
                                this@FetchFileListRequest.leftSpace,
                                this@FetchFileListRequest.cloudFileList
                            )
                        }
                    }
                }
            }
        )
    }

    /**
     * Holds the entries from every page in arrival order and is never cleared.
     */
    private var cloudFileList: ArrayList<FileInfo> = arrayListOf()

    private var leftSpace: Long = 0L

    companion object {
        /**
         * Number of entries asked for in each page request.
         */
        private const val PAGE_SIZE = 100
        private const val TAG = "FetchFileListRequest"
    }
}
