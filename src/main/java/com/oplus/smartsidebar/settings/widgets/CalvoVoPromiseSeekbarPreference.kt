/*
 * Base preference that binds a titled COUISeekBar from its own layout and turns the bar's touch
 * and change callbacks into three abstract hooks: start, progress and stop. Each bind looks up the
 * seek bar again, shows the stored title, registers this object as listener and calls initSeekBar,
 * which subclasses extend to set range and initial progress. Progress is forwarded only for user
 * changes, so setProgress calls made during init do not reach the hook. The touch listener also
 * reports ACTION_DOWN as a start, so one press can call onSeekStart twice.
 */
package com.oplus.smartsidebar.settings.widgets

import com.coloros.smartsidebar.R

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.seekbar.COUISeekBar

abstract class CalvoVoPromiseSeekbarPreference(context: Context?, attrs: AttributeSet?) : COUIPreference(context, attrs), COUISeekBar.OnSeekBarChangeListener {

    /**
     * Stays null until the first bind and is replaced on every bind, which is why subclasses reach
     * it through safe calls.
     */
    public var seekBar: COUISeekBar? = null
        private set
    public var promiseHandler: PromiseHandler? = null
    /**
     * Read only in onBindViewHolder, so setTitle takes effect on the next bind.
     */
    private var title: String = ""

    init {
        setLayoutResource(R.layout.coloros_ep_promise_seekbar_preference)
    }

    public override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        var itemView = holder.itemView
        seekBar = itemView.findViewById(R.id.seekBar)
        // The non-null assertion makes binding throw if the layout has no tvTitle view.
        val tvTitle = itemView.findViewById<View>(R.id.tvTitle)!! as TextView
        tvTitle.setText(title)
        seekBar?.setOnSeekBarChangeListener(this)
        initSeekBar()
    }

    public fun setTitle(title: String) {
        this.title = title
    }

    public override fun onStopTrackingTouch(bar: COUISeekBar?) {
        var sb = seekBar
        if (sb != null) {
            // Speaks the final value for accessibility services.
            sb.announceForAccessibility(sb.getProgress().toString())
        }
        DebugLog.d("CalvoVoPromiseSeekbarPreference.seekBar", "onStopTrackingTouch")
        onSeekStop(bar)
    }

    public override fun onProgressChanged(bar: COUISeekBar?, progress: Int, fromUser: Boolean) {
        seekBar?.setProgressContentDescription(progress.toString())
        DebugLog.d("CalvoVoPromiseSeekbarPreference.seekBar", "onProgressChanged,progress:${bar?.getProgress()} $progress,$fromUser")
        if (fromUser) {
            onSeekProgress(bar, progress)
        }
    }

    public override fun onStartTrackingTouch(bar: COUISeekBar?) {
        DebugLog.d("CalvoVoPromiseSeekbarPreference.seekBar", "onStartTrackingTouch")
        onSeekStart()
    }

    public abstract fun onSeekStart()

    public abstract fun onSeekStop(bar: COUISeekBar?)

    public abstract fun onSeekProgress(bar: COUISeekBar?, progress: Int)

    public open fun initSeekBar() {
        var sb = seekBar
        if (sb != null) {
            sb.setProgressContentDescription(sb.getProgress().toString())
            sb.setOnTouchListener { view, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    onSeekStart()
                }
                // A cancelled touch ends tracking like a normal release
                if (motionEvent.action == MotionEvent.ACTION_CANCEL) {
                    onSeekStop(seekBar)
                }
                // Returning false leaves the event to the seek bar's own handling, so dragging
                // still works.
                false
            }
        }
    }

    public companion object Companion
}
