/*
 * Numeric error codes stored in SyncData.syncError; SyncData's helpers test for
 * NETWORK_DISCONNECT, WIFI_DISCONNECT_DISABLE_CELLULAR and STORAGE_NOT_ENOUGH.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync.bean

object SyncError {

    //无错误
    const val NONE_ERROR = 0

    //网络断开
    const val NETWORK_DISCONNECT = 1001;

    //wifi断开，但允许无WiFi使用时改用蜂窝网络失败
    const val WIFI_DISCONNECT_DISABLE_CELLULAR = 1002;

    const val TOKEN_ERROR = 1003

    //云空间不足
    const val STORAGE_NOT_ENOUGH = 1004

    //http 访问网络失败
    const val WEB_NET_ERROR = 2002

    //云同步关闭
    const val CLOUD_SYNC_CLOSED = 3001

}
