/*
 * Integer status codes for the cloud sync transfer manager, numbered consecutively from idle to
 * cancel; SyncData.syncCode holds one of them.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync.bean

object SyncCode {

    //传输任务管理器默认状态
    const val SYNC_IDLE = 100

    //拉取服务端数据任务
    const val SYNC_QUERY_DONE = 101

    //上传/下载数据任务
    const val SYNC_DATA = 102

    //云同步数据完成
    const val SYNC_DATA_DONE = 103

    //云同步发生错误
    const val SYNC_FAILED = 104

    //删除本地文件任务
    const val SYNC_DELETE = 105

    //取消任务
    const val SYNC_CANCEL = 106
}
