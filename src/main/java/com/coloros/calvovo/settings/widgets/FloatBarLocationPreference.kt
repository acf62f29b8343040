/*
 * Shows two radio-button rows, left and right, each with a label, and keeps them in step with the
 * stored float-bar side. Every constructor calls init to set the layout. Each bind calls
 * onBindViewHolder, which passes the item view to initView. initView finds the views, checks the
 * button for the stored side, colours that label with the primary colour and the other with
 * label_text_color, and sets click listeners on the two row containers. A click on the unchecked
 * row flips both buttons, swaps the label colours and stores 1 for left or 0 for right.
 */
package com.coloros.calvovo.settings.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.smartsidebar.R
import com.garberex.appcompat.preference.COUIPreference
import v0.g_2
import w3.a_2

/**
 * Two-choice picker for the float bar's edge. The choice is read from and written through
 * CalvoVoSettingsValueProxy on every bind and click.
 */
internal class FloatBarLocationPreference : COUIPreference {
    /**
     * Kept from the constructor because initView and both click listeners need it for settings
     * reads, writes and resource lookups.
     */
    private val mContext: Context
    /**
     * These four view references are null until the first bind, and each bind replaces them with
     * the views of the row being bound.
     */
    private var mRbLeft: RadioButton? = null
    private var mRbRight: RadioButton? = null
    private var mTvLeft: TextView? = null
    private var mTvRight: TextView? = null

    constructor(context: Context) : super(context) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mContext = context
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        mContext = context
        init()
    }

    /**
     * Every constructor calls this, so the custom layout is used however the preference is
     * created.
     */
    private fun init() {
        setLayoutResource(R.layout.coloros_ep_setting_location_preference)
    }

    private fun initView(view: View) {
        mRbLeft = view.findViewById(R.id.rb_left)
        mRbRight = view.findViewById(R.id.rb_right)
        mTvLeft = view.findViewById(R.id.tv_left)
        mTvRight = view.findViewById(R.id.tv_right)
        // The whole row containers take the clicks; no listener is set on the radio buttons
        // themselves.
        val llLeft = view.findViewById<LinearLayout>(R.id.ll_left)
        val llRight = view.findViewById<LinearLayout>(R.id.ll_right)
        // A stored value of 1 means the float bar sits on the left edge
        val left = CalvoVoSettingsValueProxy.getFloatBarLeft(mContext) == 1
        // Any stored value other than 1, such as 0, makes left false, so the right button is
        // checked; exactly one of the two ends up checked.
        mRbLeft?.isChecked = left
        mRbRight?.isChecked = !left
        mTvLeft?.setTextColor(if (left) a_2.a(mContext, R.attr.couiColorPrimary) else mContext.resources.getColor(R.color.label_text_color))
        mTvRight?.setTextColor(if (!left) a_2.a(mContext, R.attr.couiColorPrimary) else mContext.resources.getColor(R.color.label_text_color))
        llLeft.setOnClickListener {
            // This guard makes a click on the row that is already selected do nothing, so the
            // setting is written only when the choice changes.
            if (mRbLeft?.isChecked != true) {
                mRbLeft?.isChecked = true
                mRbRight?.isChecked = false
                mTvLeft?.setTextColor(a_2.a(mContext, R.attr.couiColorPrimary))
                mTvRight?.setTextColor(mContext.resources.getColor(R.color.label_text_color))
                // 1 is the value the bind step reads back as left.
                CalvoVoSettingsValueProxy.setFloatBarLeft(mContext, 1)
            }
        }
        llRight.setOnClickListener {
            if (mRbRight?.isChecked != true) {
                mRbLeft?.isChecked = false
                mRbRight?.isChecked = true
                mTvLeft?.setTextColor(mContext.resources.getColor(R.color.label_text_color))
                mTvRight?.setTextColor(a_2.a(mContext, R.attr.couiColorPrimary))
                // 0 is read back as right, since only 1 counts as left.
                CalvoVoSettingsValueProxy.setFloatBarLeft(mContext, 0)
            }
        }
    }

    /**
     * Each bind reads the stored value again and sets new listeners, so a reused row view shows
     * the current setting.
     */
    override fun onBindViewHolder(holder: g_2) {
        super.onBindViewHolder(holder)
        initView(holder.itemView)
    }
}
