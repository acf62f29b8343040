/*
 * Three values naming a scroll direction: up, down, or none.
 */
package com.oplus.view.calvovo.userpanel

enum class ScrollDirection {
    UP,
    DOWN,
    NONE;
}
