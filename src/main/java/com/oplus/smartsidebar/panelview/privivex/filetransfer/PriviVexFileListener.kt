/*
 * Callback contract for a transfer, each call carrying an integer type alongside source records,
 * progress counts, success flags, text content or a space shortage.
 */
package com.oplus.smartsidebar.panelview.privivex.filetransfer

import android.net.Uri

import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo

import java.util.ArrayList

interface PriviVexFileListener {
    fun onTransferPrepare(type: Int)
    fun onTransferStart(
        type: Int,
        srcFiles: ArrayList<PriviVexFileInfo>
    )
    /**
     * process and total are paired counts; uri and cancelKey may be null.
     */
    fun onTransferFileProcess(
        type: Int,
        process: Long,
        total: Long,
        uri: Uri?,
        cancelKey: String?
    )

    fun onTransferFinish(
        type: Int,
        isSuccess: Boolean
    )

    fun onTransferContentProcess(
        type: Int,
        isSuccess: Boolean,
        content: String?
    )

    fun onTransferWithNoSpace(type: Int, isTransferContent: Boolean, shareForTransfer: ShareForTransfer?, needNum: Int)
}
