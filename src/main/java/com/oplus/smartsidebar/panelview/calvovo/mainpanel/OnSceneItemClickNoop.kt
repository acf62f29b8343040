package com.oplus.smartsidebar.panelview.calvovo.mainpanel

/** click on a scene item */
internal val OnSceneItemClickNoop: (ViewType, Int) -> Unit = { _, _ -> }
