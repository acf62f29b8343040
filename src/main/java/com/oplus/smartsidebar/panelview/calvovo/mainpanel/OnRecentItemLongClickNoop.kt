package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.view.View

/** long click on the recent item */
internal val OnRecentItemLongClickNoop: (View, Int) -> Unit = { _, _ -> }
