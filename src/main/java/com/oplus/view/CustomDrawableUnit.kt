/*
 * Draws a rounded rectangle twice on a canvas of the given size. It first fills it with fillColor
 * at fillAlpha, then outlines it with FloatBarView's stroke color at strokeAlpha. Colors and
 * alphas are read from IntRef holders on every call, so changing them affects the next draw
 * without a new instance.
 */
package com.oplus.view

import android.graphics.Canvas
import android.graphics.Paint
import com.oplus.view.floatbar.FloatBarView
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

/**
 * 绘制带描边的圆角背景
 *
 */
internal class CustomDrawableUnit( paint: Paint, fillColor: Ref.IntRef, fillAlpha: Ref.IntRef, radius: Float, strokeAlpha: Ref.IntRef ) : Lambda<Unit>(3), (Canvas, Int, Int) -> Unit {
    val paint = paint
    val fillColor = fillColor
    val fillAlpha = fillAlpha
    val radius = radius
    val strokeAlpha = strokeAlpha

    override fun invoke(canvas: Canvas, width: Int, height: Int) {
            paint.style = Paint.Style.FILL
            paint.color = fillColor.element
            paint.alpha = fillAlpha.element
            // Both shapes are inset by STROKE_WIDTH on each side. If STROKE_WIDTH were 2, a 100x40
            // area would give a rectangle spanning 2..98 by 2..38.
            canvas.drawRoundRect(FloatBarView.STROKE_WIDTH, FloatBarView.STROKE_WIDTH, width.toFloat() - FloatBarView.STROKE_WIDTH, height.toFloat() - FloatBarView.STROKE_WIDTH, radius, radius, paint)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = FloatBarView.STROKE_WIDTH
            paint.color = FloatBarView.STROKE_COLOR
            paint.alpha = strokeAlpha.element
            canvas.drawRoundRect(FloatBarView.STROKE_WIDTH, FloatBarView.STROKE_WIDTH, width.toFloat() - FloatBarView.STROKE_WIDTH, height.toFloat() - FloatBarView.STROKE_WIDTH, radius, radius, paint)
    }
}
