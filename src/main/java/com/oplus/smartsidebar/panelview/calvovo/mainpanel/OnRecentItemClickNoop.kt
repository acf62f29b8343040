package com.oplus.smartsidebar.panelview.calvovo.mainpanel

/** click on the recent item */
internal val OnRecentItemClickNoop: (Int) -> Unit = {}
