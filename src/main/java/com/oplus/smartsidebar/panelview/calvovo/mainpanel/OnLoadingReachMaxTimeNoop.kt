package com.oplus.smartsidebar.panelview.calvovo.mainpanel

/** loading has reached its max time */
internal val OnLoadingReachMaxTimeNoop: () -> Unit = {}
