/*
 * Wraps a view that may be null. Reading height gives 0 when the view is null, and writing it then
 * does nothing.
 */
package com.oplus.view.calvovo.utils

import android.view.View

/*包装类*/
data class HeightView(private val view: View?) {
    var height: Int
        get() = view?.height ?: 0
        set(value) {
            view?.let {
                // The view must already have layoutParams. Assigning them back triggers a new
                // layout.
                val lp = it.layoutParams
                lp.height = value
                it.layoutParams = lp
            }
        }
}
