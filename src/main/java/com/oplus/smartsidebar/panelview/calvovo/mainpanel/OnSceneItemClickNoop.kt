package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.oplus.smartsidebar.panelview.data.ViewType

/** click on a scene item */
internal val OnSceneItemClickNoop: (ViewType, Int) -> Unit = { _, _ -> }
