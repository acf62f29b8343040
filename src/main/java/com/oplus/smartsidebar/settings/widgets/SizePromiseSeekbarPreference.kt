/*
 * Shows a seekbar row for the float bar size. On each bind the bar is loaded from
 * FloatBarUtil.getFloatBarSize(). Each user-made change stores the progress value as the size
 * through CalvoVoSettingsValueProxy.setFloatBarSize, with no conversion. The seek start and end
 * hooks do nothing.
 */
package com.oplus.smartsidebar.settings.widgets

import android.content.Context
import android.util.AttributeSet
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.garberex.appcompat.seekbar.COUISeekBar
import com.oplus.smartsidebar.utils.FloatBarUtil

class SizePromiseSeekbarPreference(context: Context?, set: AttributeSet?) : PromiseSeekbarPreference(context,set){

    override fun bindSeekbar() {
        super.bindSeekbar()
        initProgress()
    }

    override fun onSeekStart() {
    }

    override fun onSeekEnd(seekBar: COUISeekBar?) {
    }

    override fun onProgressUpdated(seekBar: COUISeekBar?, progress: Int) {
        // Unlike the position row, this uses the progress argument directly.
        CalvoVoSettingsValueProxy.setFloatBarSize(context, progress)
    }

    fun initProgress(){
        val progress: Int = FloatBarUtil.getFloatBarSize()
        DebugLog.d("CalvoVoSizePromiseSeekbarPreference", "init floatBarSize == $progress")
        seekBar?.setProgress(progress)
    }

    companion object;
}
