/*
 * Mirrors another view without holding it strongly: it measures to the source view's measured size
 * and draws that view into its own canvas. Callers keep its resting and current rectangles, anchor
 * distance and last region in the public fields.
 */
package com.oplus.smartsidebar.panelview.filebag.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import java.lang.ref.WeakReference

class CloneView(context: Context) : View(context) {
    //缓存资源视图
    private var srcView: WeakReference<View>? = null

    //缓存视图正常位置
    val initLoc = Rect()

    //缓存视图当前位置
    val loc = Rect()

    //Anchor距离
    var anchorDistance = 0

    //上个ViewRegion
    var viewRegion = ViewRegion.NONE

    override fun onDraw(canvas: Canvas) {
        srcView?.get()?.draw(canvas)
    }

    /**
     * Comes from the resting rectangle, not the measured size, so it stays 0 until a caller fills
     * initLoc.
     */
    val viewHeight: Int
        get() = initLoc.height()


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = srcView?.get()?.measuredWidth ?: 0
        val height = srcView?.get()?.measuredHeight ?: 0
        setMeasuredDimension(width, height)
    }

    //设置缓存资源
    fun setSrcView(view: View) {
        srcView = WeakReference(view)
        setForceDarkAllowed(false)
    }

    enum class ViewRegion {
        NONE, ANCHOR, UP, DOWN
    }

}
