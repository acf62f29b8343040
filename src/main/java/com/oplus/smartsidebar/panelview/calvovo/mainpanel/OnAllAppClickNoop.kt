package com.oplus.smartsidebar.panelview.calvovo.mainpanel

/** click on the all app button */
internal val OnAllAppClickNoop: () -> Unit = {}
