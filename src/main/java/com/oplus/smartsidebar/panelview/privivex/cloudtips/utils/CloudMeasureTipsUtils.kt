/*
 * Works out the pixel height of a cloud tip by setting up a caller-supplied TextView off screen
 * and measuring it. measureTipsHeight is the only public entry point. It measures the title first
 * and then passes the same transView to the event measurement, which overwrites its text, line
 * limit and ellipsizing. The title height must therefore be read before that second call. The
 * result is the title height plus an optional event line plus a dp12 padding above and below.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudtips.utils

import com.coloros.smartsidebar.R

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.utils.ResourceUtil

object CloudMeasureTipsUtils {
    private const val TAG = "MeasureHeightUtils"
    /**
     * Text size in sp, applied to both the title and the event measurement so they match the
     * rendered tip.
     */
    private const val MEASURE_TEXT_SIZE = 12f
    /**
     * The title wraps to at most this many lines before it is ellipsized, which caps its measured
     * height.
     */
    const val NUMBER_MAX_LINES = 3

    /**
     * Measure the height of the event
     */
    private fun measureEventHeight(
        context: Context,
        syncCode: Int,
        eventView: TextView?,
        transView: TextView
    ): Int {
        var textHeight = 0
        // Only syncCode 1010 reserves room for an event line; every other code contributes 0
        // height.
        if (syncCode == 1010) {
            val extraHeight = context.resources.getDimension(R.dimen.dp14).toInt()
            transView.setTextSize(TypedValue.COMPLEX_UNIT_SP, MEASURE_TEXT_SIZE)
            transView.text = eventView?.text.toString()
            transView.maxLines = 1
            transView.ellipsize = TextUtils.TruncateAt.END
            // Both specs are UNSPECIFIED, so the single line is measured at its natural width and
            // only its line height matters for the result.
            transView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

            // Adds dp14 spacing on top of the one-line height.
            textHeight = transView.measuredHeight + extraHeight
        }

        DebugLog.d(TAG, "measureEventHeight textHeight = $textHeight")
        return textHeight
    }

    /**
     * Measure the height of the title text, at least dp24
     */
    private fun measureTextHeight(
        context: Context,
        itemView: View,
        textTitle: TextView,
        transText: String,
    ): Int {
        DebugLog.e(TAG, "text == $transText")
        val iconWidth = context.resources.getDimension(R.dimen.dp18)
        val iconPadding = ( context.resources.getDimension(R.dimen.dp12) * 2).toInt()
        // Reserves horizontal space for two icon widths plus a dp24 gap beside the title.
        val eventWidth = (iconWidth * 2).toInt() + context.resources.getDimension(R.dimen.dp24).toInt()

        var itemWidth = itemView.width
        val itemHeight = itemView.height

        // A view that has not been laid out yet reports width 0, so a dimension resource stands in
        // for the item width.
        if (itemWidth == 0) {
            itemWidth = ResourceUtil.getDimensionInt(R.dimen.transfer_dock_item_width)
        }

        // For example, at density 1 with a 300px item, the result is 300 - 24 - (36 + 24) = 216px
        // available for the title.
        val viewMaxWidth = itemWidth - iconPadding - eventWidth
        textTitle.layoutParams = ViewGroup.LayoutParams(viewMaxWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, MEASURE_TEXT_SIZE)
        textTitle.maxLines = NUMBER_MAX_LINES
        textTitle.ellipsize = TextUtils.TruncateAt.END
        textTitle.text = transText

        // EXACTLY width forces wrapping at viewMaxWidth, while an UNSPECIFIED height lets the text
        // grow up to NUMBER_MAX_LINES.
        textTitle.measure(
            MeasureSpec.makeMeasureSpec(viewMaxWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.UNSPECIFIED)
        )
        val textHeight = textTitle.measuredHeight
        DebugLog.d(TAG, "viewMaxWidth == $viewMaxWidth, textHeight = $textHeight")
        val minTextHeight = context.resources.getDimension(R.dimen.dp24).toInt()
        // A short title is raised to at least dp24, so a single line never yields a smaller tip.
        return if (textHeight < minTextHeight) minTextHeight else textHeight
    }

    /**
     * Measure the height of the entire tip
     */
    @JvmStatic
    fun measureTipsHeight(
        context: Context,
        transView: TextView,
        syncCode: Int,
        itemView: View,
        eventView: TextView?,
        titleText: String
    ): Int {
        val textHeight = measureTextHeight(context, itemView, transView, titleText)
        val eventHeight = measureEventHeight(context, syncCode, eventView, transView)
        val topPadding = context.resources.getDimension(R.dimen.dp12).toInt()
        val bottomPadding = context.resources.getDimension(R.dimen.dp12).toInt()
        // For example, a 48px title, no event line and two 12px paddings give 72px.
        val endHeight = textHeight + eventHeight + topPadding + bottomPadding

        DebugLog.d(
            TAG, "measureTipsHeight endHeight == $endHeight, textHeight == " +
                    "$textHeight, eventHeight == $eventHeight, topPadding == $topPadding" +
                    ", bottomPadding == $bottomPadding"
        )

        return endHeight
    }
}
