package com.oplus.smartsidebar.panelview.filebag.removableapp

/**
 * 回调方法
 */
interface RemovableAppSessionListener {
    /**
     * 连接成功
     */
    fun onOpen()

    /**
     * 连接断开
     */
    fun onClose()
}
