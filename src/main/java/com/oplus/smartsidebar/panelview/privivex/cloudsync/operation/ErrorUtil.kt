package com.oplus.smartsidebar.panelview.privivex.cloudsync.operation

import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.SyncError

/**
 * Reads the transmit kit's error codes (HttpUtils.handleServerError and the tasks) for the sync.
 */
object ErrorUtil {

    /** Server 1003: the sign-in token was refused. */
    private const val CODE_TOKEN = 10007

    /** Server 604/606/607: no room left in the cloud. */
    private const val CODE_STORAGE = 10013

    /** Server 602: not counted as a sync error. */
    private const val CODE_IGNORED = 10014

    /** The network went away while the request ran. */
    private const val CODE_NO_NETWORK = 10008

    fun isTokenError(code: Int): Boolean = code == CODE_TOKEN

    fun isStorageError(code: Int): Boolean = code == CODE_STORAGE

    /**
     * The SyncError shown for a request's error code; 0 shows nothing.
     */
    fun errorCodeMap(code: Int): Int = when (code) {
        0, CODE_IGNORED -> SyncError.NONE_ERROR
        CODE_NO_NETWORK -> SyncError.NETWORK_DISCONNECT
        CODE_TOKEN -> SyncError.TOKEN_ERROR
        CODE_STORAGE -> SyncError.STORAGE_NOT_ENOUGH
        else -> SyncError.WEB_NET_ERROR
    }
}
