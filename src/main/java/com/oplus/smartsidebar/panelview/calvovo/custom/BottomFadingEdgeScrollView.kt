/*
 * A ScrollView that can cap its height from an XML attribute and never fades its top edge, so only
 * the bottom edge can fade. The cap is read once at construction and applied on every measure
 * pass.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import com.coloros.smartsidebar.R

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

class BottomFadingEdgeScrollView : ScrollView {
    /**
     * Height cap in pixels, where 0 means no cap. getLayoutDimension can also return the negative
     * MATCH_PARENT or WRAP_CONTENT constants, which fail the > 0 test and leave the height
     * uncapped.
     */
    private var maxHeight = 0

    /**
     * This constructor skips initialize, so maxHeight stays 0 and no cap applies.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize(context, attrs)
    }

    private fun initialize(context: Context, attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.BottomFadingEdgeScrollView)
        maxHeight = a.getLayoutDimension(
            R.styleable.BottomFadingEdgeScrollView_maxHeight, maxHeight
        )
        a.recycle()
    }

    /**
     * Only the bottom edge fades; the top edge never does.
     */
    override fun getTopFadingEdgeStrength(): Float {
        return 0.0f
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var newMeasureSpec = heightMeasureSpec
        // The parent's height spec is replaced by AT_MOST maxHeight, so the view shrinks to its
        // content but never grows past the cap. For example, a cap of 600 with 900 px of content
        // measures at 600 and scrolls the rest.
        if (maxHeight > 0) {
            newMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        }

        super.onMeasure(widthMeasureSpec, newMeasureSpec)
    }
}
