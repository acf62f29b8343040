/*
 * Shows text from an asset path in a preference row; every constructor sets the row's layout. The
 * TextView exists only after onBindViewHolder has looked it up in the bound row. Callers that may
 * run before binding use showTextWhenReady, which retries once after a short delay; a call made
 * while the view is still unbound does nothing.
 */
package com.oplus.smartsidebar.settings.widgets

import com.coloros.smartsidebar.R

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import app.res.ViewIds
import com.garberex.appcompat.preference.COUIPreference
import com.oplus.smartsidebar.utils.CalvoVoFileUtil
import com.oplus.smartsidebar.utils.ThreadUtil
import androidx.preference.PreferenceViewHolder

/**
 * 开源说明
 */
class TextShowPreference : COUIPreference {
    private var textView: TextView? = null
    private val context: Context

    constructor(context: Context) : super(context) {
        this.context = context
        initLayoutResource()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.context = context
        initLayoutResource()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        this.context = context
        initLayoutResource()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        this.context = context
        initLayoutResource()
    }

    private fun initLayoutResource() {
        setLayoutResource(R.layout.coloros_ep_text_show_preference)
    }

    /**
     * Reads the text through CalvoVoFileUtil.getFromAssets for path on each call and makes the
     * view visible; with no bound view, both steps are skipped.
     */
    fun showText(path: String) {
        textView?.visibility = View.VISIBLE
        textView?.let {
            it.text = CalvoVoFileUtil.getInstance().getFromAssets(context, path)
        }
    }

    private fun bindTextView(itemView: View) {
        textView = itemView.findViewById(ViewIds.ep_open_source_content)
    }

    fun showTextWhenReady(path: String) {
        // Not bound yet: wait 120 ms on the main handler and try once. If binding still hasn't
        // happened by then, the text is not shown.
        if (textView == null) {
            ThreadUtil.mainHandler.postDelayed({
                showText(path)
            }, 120)
        } else {
            showText(path)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Binding a recycled row replaces the stored view, so later showText calls write to the
        // row currently on screen.
        bindTextView(holder.itemView)
    }
}
