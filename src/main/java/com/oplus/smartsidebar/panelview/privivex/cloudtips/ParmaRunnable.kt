/*
 * Runnable that stores its data and result callback before it is posted, returning itself for
 * chaining.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudtips

interface ParmaRunnable : Runnable {
    fun setParma(data: Any?, callBack: (Int) -> Unit): ParmaRunnable
}
