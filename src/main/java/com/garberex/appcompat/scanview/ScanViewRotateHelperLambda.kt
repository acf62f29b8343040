/*
 * A factory callback that builds a new ScanViewRotateHelper for the wrapped scan view on every
 * call.
 */
package com.garberex.appcompat.scanview

internal class ScanViewRotateHelperLambda constructor(private val scanView: COUIFullscreenScanView) :
    () -> ScanViewRotateHelper? {
    override fun invoke(): ScanViewRotateHelper? {
        return ScanViewRotateHelper(scanView)
    }
}
