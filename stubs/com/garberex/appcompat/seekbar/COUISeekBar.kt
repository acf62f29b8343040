// Stand-in for the COUI UI kit's seek bar (com.garberex.appcompat.seekbar.COUISeekBar): an AppCompat
// seek bar whose listener is told about the COUISeekBar itself.
package com.garberex.appcompat.seekbar

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

open class COUISeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    interface OnSeekBarChangeListener {
        fun onProgressChanged(seekBar: COUISeekBar?, progress: Int, fromUser: Boolean)
        fun onStartTrackingTouch(seekBar: COUISeekBar?)
        fun onStopTrackingTouch(seekBar: COUISeekBar?)
    }

    /** What accessibility services read for the current progress. */
    fun setProgressContentDescription(description: CharSequence?) {
        stateDescription = description
    }

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener?) {
        if (listener == null) {
            super.setOnSeekBarChangeListener(null)
            return
        }
        super.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) =
                listener.onProgressChanged(this@COUISeekBar, progress, fromUser)

            override fun onStartTrackingTouch(seekBar: SeekBar?) = listener.onStartTrackingTouch(this@COUISeekBar)

            override fun onStopTrackingTouch(seekBar: SeekBar?) = listener.onStopTrackingTouch(this@COUISeekBar)
        })
    }
}
