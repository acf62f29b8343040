/*
 * Shows a seekbar row for the float bar position. On each bind the bar is set from
 * FloatBarUtil.floatBarSeekProgressOfPosition. Each user-made change is converted with
 * getFloatBarPositionOfPercent and stored through CalvoVoSettingsValueProxy.setFloatBarPosition.
 * The seek start and end hooks do nothing.
 */
package com.oplus.smartsidebar.settings.widgets

import android.content.Context
import android.util.AttributeSet
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.garberex.appcompat.seekbar.COUISeekBar
import com.oplus.smartsidebar.utils.FloatBarUtil

class PositionPromiseSeekbarPreference(context: Context?, set: AttributeSet?) : PromiseSeekbarPreference(context, set) {

    override fun bindSeekbar() {
        super.bindSeekbar()
        initProgress()
    }

    override fun onSeekStart() {
    }

    override fun onSeekEnd(seekBar: COUISeekBar?) {
    }

    override fun onProgressUpdated(seekBar: COUISeekBar?, progress: Int) {
        // This reads the bar's current progress instead of the progress argument, and nothing is
        // saved when seekBar is null.
        seekBar?.getProgress()?.let {
            val position: Float = FloatBarUtil.getFloatBarPositionOfPercent(it)
            CalvoVoSettingsValueProxy.setFloatBarPosition(context, position)
        }
    }

    fun initProgress() {
        // This runs on every bind, so a rebound row always shows the stored position.
        val progress: Int = FloatBarUtil.floatBarSeekProgressOfPosition
        DebugLog.d("CalvoVoPositionPromiseSeekbarPreference", "init progress == $progress")
        seekBar?.setProgress(progress)
    }

    companion object;
}
