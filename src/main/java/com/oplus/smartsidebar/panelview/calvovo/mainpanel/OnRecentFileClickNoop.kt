package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.view.View

/** click on the recent file */
internal val OnRecentFileClickNoop: (View) -> Unit = {}
