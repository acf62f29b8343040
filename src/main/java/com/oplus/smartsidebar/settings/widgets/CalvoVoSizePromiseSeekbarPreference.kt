/*
 * Seekbar preference for the float bar's size on a fixed 0 to 100 progress scale. Drags preview
 * the size that PanelLayoutUtil derives from progress. Releasing the bar ends tracking and commits
 * the raw progress. The starting progress is the saved size, or, when none is stored, one derived
 * from the permanent or default bar size and then saved.
 */
package com.oplus.smartsidebar.settings.widgets

import android.content.Context
import android.util.AttributeSet
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.garberex.appcompat.seekbar.COUISeekBar
import com.oplus.smartsidebar.utils.PanelLayoutUtil

class CalvoVoSizePromiseSeekbarPreference(context: Context?, attrs: AttributeSet?) : CalvoVoPromiseSeekbarPreference(context, attrs) {

    override fun initSeekBar() {
        super.initSeekBar()
        seekBar?.let {
            it.setMax(100)
            it.setMin(0)
        }
        initProgress()
    }

    override fun onSeekStart() {
        promiseHandler?.onTrackingStart()
    }

    override fun onSeekStop(bar: COUISeekBar?) {
        DebugLog.d(TAG, bar?.progress.toString())
        bar?.let {
            val progress = bar.progress
            promiseHandler?.onTrackingStop()
            // Commits progress as is, while previews get the converted size.
            promiseHandler?.commitSize(progress)
        }
    }

    override fun onSeekProgress(bar: COUISeekBar?, progress: Int) {
        // Called only for user changes, so a null bar never reaches this point.
        promiseHandler?.previewSize(PanelLayoutUtil.progressToSize(progress))
    }

    fun initProgress() {
        var defaultValue = PanelLayoutUtil.savedSize()
        DebugLog.d(TAG, "init default == $defaultValue")

        // No stored size yet: derive one from the current bar mode and persist it
        if (defaultValue == -1) {
            // The permanent mode counts as on only when the setting equals 1.
            val permanentEnabled = CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(App.sContext) == 1
            defaultValue = PanelLayoutUtil.sizeToProgress(
                    if (permanentEnabled) PanelLayoutUtil.permanentBarSize() else PanelLayoutUtil.defaultBarSize()
            )
            // Saving the derived value means later binds read it back instead of deriving it
            // again.
            CalvoVoSettingsValueProxy.setFloatBarSize(App.sContext, defaultValue)
        }
        DebugLog.d(TAG, "init progress == $defaultValue")

        seekBar?.let {
            it.setProgress(defaultValue)
        }
    }
    public companion object Companion{
        private const val TAG: String = "CalvoVoSizePromiseSeekbarPreference"
    }
}
