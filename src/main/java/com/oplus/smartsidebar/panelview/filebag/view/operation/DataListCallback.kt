/*
 * Listener for a replaced list of ViewData items; its one callback does nothing unless overridden.
 */
package com.oplus.smartsidebar.panelview.filebag.view.operation

import app.panelview.model.ViewData
import java.util.ArrayList

interface DataListCallback {
    fun onDataListChanged(dataList: ArrayList<ViewData>) {}
}
