/*
 * Returns the FrameLayout with id coui_component_scan_view_finder_holder from the scan view's
 * mVfScanner, or null when not found.
 */
package com.garberex.appcompat.scanview

import com.coloros.smartsidebar.R

import android.widget.FrameLayout

internal class FinderHolderLambda constructor(private val scanView: COUIFullscreenScanView) :
    () -> FrameLayout? {
    override fun invoke(): FrameLayout? {
        return scanView.mVfScanner.findViewById(R.id.coui_component_scan_view_finder_holder)
    }
}
