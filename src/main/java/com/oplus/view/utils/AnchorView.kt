/*
 * An invisible view that draws nothing and always measures to the anchor width and height fields,
 * so it can mark a position and size on screen.
 */
package com.oplus.view.utils

import android.content.Context
import android.graphics.Canvas
import android.view.View
import tips.Tips

internal class AnchorView(context: Context) : View(context, null) {

    var mTips: Tips? = null

    var mAnchorX = 0

    var mAnchorY = 0

    var mAnchorWidth = 0

    var mAnchorHeight = 0

    public override fun onDraw(canvas: Canvas) {
        // 仅作为定位锚点，不绘制内容
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's measure specs; both sizes stay 0 until the fields are set.
        setMeasuredDimension(mAnchorWidth, mAnchorHeight)
    }
}
