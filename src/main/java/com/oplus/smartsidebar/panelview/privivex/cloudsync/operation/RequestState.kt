package com.oplus.smartsidebar.panelview.privivex.cloudsync.operation

/**
 * State of one transfer request (upload, download, list fetch, delete).
 */
enum class RequestState {
    IDLE,
    START_SYNC,
    SYNCING,
    PAUSE,
    COMPLETE,
    ERROR,
    FAILED
}
