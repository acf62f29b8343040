/*
 * Reads return the view's laid-out height, or 0 without a view; writes set the layout-params
 * height and reapply the params, and are ignored without a view.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import android.view.View

data class HeightView(private val view: View?) {

    var height: Int
        get() = view?.height ?: 0
        set(value) {
            view?.run {
                val layoutParams = this.layoutParams
                layoutParams.height = value
                setLayoutParams(layoutParams)
            }
        }
}
