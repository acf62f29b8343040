/*
 * A gesture-teaching panel that inflates its own layout and shows one of three states: slide from
 * left, slide from right, or done. Each show method sets the title and makes either the summary or
 * the success icon visible, never both. The caller drives the order of states. The exit view's
 * click is forwarded to a caller-supplied lambda.
 */
package com.coloros.smartsidebar.ui.widget

import com.coloros.smartsidebar.R

import app.res.StringIds
import app.res.ViewIds
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.oplus.smartsidebar.utils.TextStyleUtil

class TeachPanelLayout : RelativeLayout {
    private var mRootLayout: RelativeLayout? = null
    private var titleText: TextView? = null
    private var summaryText: TextView? = null
    private var cardView: View? = null
    private var mExitView: View? = null
    private var mSuccessIconView: View? = null

    /**
     * This is the only constructor (the XML one). Views are resolved here, so the show methods
     * work right after construction.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    private fun initViews() {
        // Passing this as the root attaches the layout and returns this panel, so the cast below
        // yields this same view and the lookups search the inflated children.
        val rootView = inflate(context, R.layout.guide_gestures_teach_widget, this)
        mRootLayout = rootView as? RelativeLayout
        mExitView = mRootLayout?.findViewById(ViewIds.guide_exit)
        titleText = mRootLayout?.findViewById(ViewIds.guide_title) as TextView?
        summaryText = mRootLayout?.findViewById(ViewIds.guide_summary) as TextView?
        cardView = mRootLayout?.findViewById(ViewIds.guide_card)
        mSuccessIconView = mRootLayout?.findViewById(ViewIds.guide_success_icon)
        // Styles are applied once here, and the show methods only change text and visibility.
        titleText?.let { TextStyleUtil.applyTitleStyle(it) }
        summaryText?.let { TextStyleUtil.applyCaptionStyle(it) }
    }

    /**
     * The card and exit views are left as they are; only the summary, icon and title change.
     */
    fun showSlideFromLeftGuide() {
        summaryText?.visibility = View.VISIBLE
        mSuccessIconView?.visibility = View.GONE
        titleText?.setText(StringIds.sidebar_gesture_study_slide_from_left)
    }

    fun showSlideFromRightGuide() {
        summaryText?.visibility = View.VISIBLE
        mSuccessIconView?.visibility = View.GONE
        titleText?.setText(StringIds.sidebar_gesture_study_slide_from_right)
    }

    /**
     * Hides the summary and shows the success icon, which is the reverse of the two prompt states.
     */
    fun showSuccessGuide() {
        summaryText?.visibility = View.GONE
        mSuccessIconView?.visibility = View.VISIBLE
        titleText?.setText(StringIds.sidebar_gesture_study_done)
    }

    fun setExitListener(l: () -> Unit) {
        // Each call replaces the previous listener. If the exit view was not found, nothing is
        // registered.
        mExitView?.setOnClickListener { l() }
    }
}
