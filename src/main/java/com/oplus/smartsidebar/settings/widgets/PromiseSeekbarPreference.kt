/*
 * Holds the shared base for seekbar rows that have a title. Binding finds the title and the
 * COUISeekBar, registers this object as the change listener, and then calls the bindSeekbar hook
 * for subclasses. Touch events and the tracking callbacks are routed into onSeekStart and
 * onSeekEnd. Only user-made progress changes reach onProgressUpdated. The bar's content
 * description is kept equal to its progress text for accessibility.
 */
package com.oplus.smartsidebar.settings.widgets

import com.coloros.smartsidebar.R

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.seekbar.COUISeekBar
import app.res.ViewIds
import androidx.preference.PreferenceViewHolder

abstract class PromiseSeekbarPreference : COUIPreference, COUISeekBar.OnSeekBarChangeListener {
    private var title = ""
    /**
     * This is null until the first bind and is replaced on each bind. Subclasses read it to set
     * the progress.
     */
    var seekBar: COUISeekBar? = null
        private set

    constructor(context: Context?, set: AttributeSet?) : super(context, set) {
        setLayoutResource(R.layout.coloros_ep_promise_seekbar_preference)
    }

    // ACTION_DOWN starts a seek, ACTION_CANCEL ends it
    private fun onSeekbarTouch(view: View?, motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == 0) {
            onSeekStart()
        }
        if (motionEvent.action == 3) {
            onSeekEnd(seekBar)
        }
        // Returning false leaves the touch for the seekbar to handle as well, so dragging still
        // works.
        return false
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val itemView = holder.itemView
        seekBar = itemView.findViewById(ViewIds.seekBar)
        val tvTitle = itemView.findViewById<TextView>(ViewIds.tvTitle)
        // The title stays empty unless setSeekbarTitle was called before this bind.
        tvTitle?.setText(title)
        seekBar?.setOnSeekBarChangeListener(this)
        // bindSeekbar runs last, after seekBar is found and the listener is attached, so overrides
        // can use seekBar.
        bindSeekbar()
    }

    open abstract fun onSeekStart()

    open abstract fun onSeekEnd(seekBar: COUISeekBar?)

    open abstract fun onProgressUpdated(seekBar: COUISeekBar?, progress: Int)

    open fun bindSeekbar() {
        seekBar?.let {
            it.setProgressContentDescription(it.getProgress().toString())
            it.setOnTouchListener { view, motionEvent -> onSeekbarTouch(view, motionEvent)
            }
        }
    }

    override fun onStopTrackingTouch(seekBar: COUISeekBar?) {
        // This announces the progress of the bound bar held in the field, not the bar passed in.
        this.seekBar?.announceForAccessibility(this.seekBar?.progress.toString())
        DebugLog.d("CalvoVoPromiseSeekbarPreference.seekBar", "onStopTrackingTouch")
        onSeekEnd(seekBar)
    }

    override fun onProgressChanged(seekBar: COUISeekBar?, progress: Int, fromUser: Boolean) {
        this.seekBar?.setProgressContentDescription(progress.toString())
        DebugLog.d("CalvoVoPromiseSeekbarPreference.seekBar", "onProgressChanged,progress:${seekBar?.progress.toString()} $progress,$fromUser")
        // The fromUser filter keeps programmatic progress changes from being passed to
        // onProgressUpdated, so they do not reach the subclasses that write settings there.
        if (fromUser) {
            onProgressUpdated(seekBar, progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: COUISeekBar?) {
        DebugLog.d("CalvoVoPromiseSeekbarPreference.seekBar", "onStartTrackingTouch")
        onSeekStart()
    }

    /**
     * This only stores the title, which shows on the next bind.
     */
    fun setSeekbarTitle(title: String) {
        this.title = title
    }

    companion object;
}
