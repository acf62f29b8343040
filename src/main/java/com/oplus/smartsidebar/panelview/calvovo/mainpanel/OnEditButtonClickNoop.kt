package com.oplus.smartsidebar.panelview.calvovo.mainpanel

/** click on the edit button */
internal val OnEditButtonClickNoop: () -> Unit = {}
