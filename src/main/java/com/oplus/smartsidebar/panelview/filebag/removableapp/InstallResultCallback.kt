/*
 * Callback that receives whether an app restore attempt succeeded or failed.
 */
package com.oplus.smartsidebar.panelview.filebag.removableapp

/**
 * 安装结果回调
 */
interface InstallResultCallback {
    fun onResult(success: Boolean)
}
