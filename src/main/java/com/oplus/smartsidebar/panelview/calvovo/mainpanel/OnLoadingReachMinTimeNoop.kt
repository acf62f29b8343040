package com.oplus.smartsidebar.panelview.calvovo.mainpanel

/** loading has reached its min time */
internal val OnLoadingReachMinTimeNoop: () -> Unit = {}
