package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

/**
 * 延迟创建的UiProcessHandler实例
 */
val mUiProcessHandler: UiProcessHandler by lazy { UiProcessHandler() }
