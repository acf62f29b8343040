/*
 * View type 10 row, which refreshRelatePosition records as a separator line.
 */
package com.oplus.smartsidebar.panelview.privivex.view.data

import app.panelview.model.ViewData

class TransferGroupBottomLineData(val desc: String) : ViewData(10, desc, 0L)
