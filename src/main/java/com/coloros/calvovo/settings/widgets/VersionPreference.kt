/*
 * A preference row whose bound view holds a loading view and a text view; it colours the text with
 * a stored colour and lets callers show or hide the loading view.
 */
package com.coloros.calvovo.settings.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.coloros.smartsidebar.R
import com.garberex.appcompat.preference.COUIPreference
import com.garberex.appcompat.progressbar.COUILoadingView
import v0.g_2

class VersionPreference : COUIPreference {

    private var mColorLoadingView: COUILoadingView? = null
    private var mAssignment: TextView? = null
    /**
     * Starts at 0 and is applied only in onBindViewHolder, so a colour set after binding shows up
     * at the next bind.
     */
    private var mColor : Int = 0

    /**
     * The shorter constructors pass null attrs and 0 for each missing style argument down to the
     * four-argument one.
     */
    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
        this(context, attrs, defStyleAttr, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int,
                defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun onBindViewHolder(holder: g_2) {
        super.onBindViewHolder(holder)
        mColorLoadingView = holder.a(R.id.loadingView) as COUILoadingView?
        mAssignment = holder.a(R.id.assignment) as TextView?
        mAssignment?.setTextColor(mColor)
    }

    /**
     * Does nothing before the first bind, because the view reference is still null then.
     */
    fun setLoadingViewVisibility(visibility : Int) {
        mColorLoadingView?.visibility = visibility
    }

    fun setTextColor(color : Int) {
        mColor = color
    }
}
