package com.oplus.smartsidebar.panelview.calvovo.mainpanel

/** click on the ask button of [ViewType.SCENE_ASK] items */
internal val OnSceneAskClickNoop: () -> Unit = {}
