/*
 * Seekbar preference for the float bar's vertical position, where progress is a pixel offset
 * bounded by PanelLayoutUtil's minimum and maximum positions. Each user drag step sends the offset
 * to the promise handler as a fraction of screen height for preview. Releasing the bar ends
 * tracking, commits that fraction and records a statistics event.
 */
package com.oplus.smartsidebar.settings.widgets

import android.content.Context
import android.util.AttributeSet
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.seekbar.COUISeekBar
import com.oplus.smartsidebar.utils.PanelLayoutUtil
import com.oplus.smartsidebar.utils.WindowUtil

class CalvoVoPositionPromiseSeekbarPreference(context: Context?, attrs: AttributeSet?) : CalvoVoPromiseSeekbarPreference(context, attrs) {

    override fun initSeekBar() {
        super.initSeekBar()
        seekBar?.let {
            it.setMax(PanelLayoutUtil.maxPosition())
            it.setMin(PanelLayoutUtil.minPosition())
        }
        // Runs after the range is set, so the saved value is applied within the new bounds.
        initProgress()
    }

    override fun onSeekStart() {
        promiseHandler?.onTrackingStart()
    }

    override fun onSeekStop(bar: COUISeekBar?) {
        bar?.let {
            val progress = bar.progress.toFloat()
            // Turns pixels into a fraction, e.g. progress 1200 on a 2400-pixel screen gives 0.5.
            val progressPercentage = progress / WindowUtil.screenHeight()
            DebugLog.d(TAG, "notifyFloatBarUpdate $progress ")
            promiseHandler?.onTrackingStop()
            promiseHandler?.commitPosition(progressPercentage)
            StatisticsHelper.onFloatBarYPositionUpdate()
        }
    }

    override fun onSeekProgress(bar: COUISeekBar?, progress: Int) {
        bar?.let {
            val progressPercentage = bar.progress.toFloat() / WindowUtil.screenHeight()
            promiseHandler?.previewPosition(progressPercentage)
        }
    }

    fun initProgress() {
        // Converts the saved ratio back to pixels, e.g. ratio 0.25 with height 2000 gives 500;
        // toInt drops any fraction.
        val defaultValue = (PanelLayoutUtil.positionRatio() * WindowUtil.screenHeight())
        DebugLog.d(TAG, "init progress == $defaultValue")

        seekBar?.let {
            it.setProgress(defaultValue.toInt())
        }
    }

    public companion object Companion {
        private const val TAG: String = "CalvoVoPositionPromiseSeekbarPreference"
    }
}
