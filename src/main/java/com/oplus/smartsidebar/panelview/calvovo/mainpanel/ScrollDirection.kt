/*
 * Names an up or down scroll, with NONE meaning neither direction.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

enum class ScrollDirection {
    UP,
    DOWN,
    NONE
}
