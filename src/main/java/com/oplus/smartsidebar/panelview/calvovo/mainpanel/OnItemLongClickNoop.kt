package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import androidx.recyclerview.widget.RecyclerView

/** long click on an item */
internal val OnItemLongClickNoop: (RecyclerView.ViewHolder) -> Unit = {}
