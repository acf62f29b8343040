/*
 * View type 9 row at a group's bottom, passing desc and time 0 to ViewData.
 */
package com.oplus.smartsidebar.panelview.privivex.view.data

import app.panelview.model.ViewData

class TransferGroupBottomEmptyData(val desc: String) : ViewData(9, desc, 0L)
