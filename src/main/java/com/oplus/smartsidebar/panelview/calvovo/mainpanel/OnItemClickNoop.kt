package com.oplus.smartsidebar.panelview.calvovo.mainpanel

/** click on an item */
internal val OnItemClickNoop: (Int, Int) -> Unit = { _, _ -> }
