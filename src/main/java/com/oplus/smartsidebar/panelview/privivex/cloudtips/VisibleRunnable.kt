/*
 * Runnable set up with a visibility flag and start and end heights; each setter returns the
 * runnable itself.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudtips

interface VisibleRunnable : Runnable {
    fun visible(visible: Boolean): VisibleRunnable
    fun setAnimalHeight(start: Int, end: Int): VisibleRunnable
}
