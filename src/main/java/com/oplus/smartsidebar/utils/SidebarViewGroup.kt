/*
 * Abstract ViewGroup base that hands ViewGroup a null Context; subclasses must implement onLayout.
 */
package com.oplus.smartsidebar.utils

import android.content.Context
import android.view.ViewGroup

abstract class SidebarViewGroup protected constructor() : ViewGroup((null as Context?)) {
    abstract override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int)
}
