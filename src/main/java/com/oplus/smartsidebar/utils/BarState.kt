/*
 * Enumerates five bar states for the sidebar: four hidden variants and one shown state.
 */
package com.oplus.smartsidebar.utils

enum class BarState {
    HIDE,
    HIDE_REMIND,
    HIDE_SLIDABLE,
    HIDE_SLIDABLE_DELAY,
    SHOW,
}
