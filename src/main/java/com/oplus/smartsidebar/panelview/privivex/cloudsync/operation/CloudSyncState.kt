package com.oplus.smartsidebar.panelview.privivex.cloudsync.operation

/**
 * Where one sync pass of CloudSyncManager stands.
 */
enum class CloudSyncState {
    IDLE,
    FETCH_LIST,
    SYNC_DATA
}
