/*
 * Turns a drawable into a bitmap, reusing the bitmap a bitmap drawable already holds. Otherwise it
 * draws the drawable into a new ARGB_8888 bitmap of its own size.
 */
package graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Draws a drawable into a bitmap of its own size.
 */
object DrawableBitmapUtils {
    @JvmStatic
    fun toBitmap(drawable: Drawable?): Bitmap? {
        drawable ?: return null
        if (drawable is BitmapDrawable && drawable.bitmap != null) {
            // The drawable's own bitmap is returned, not a copy, so changes to it also show
            // through the drawable.
            return drawable.bitmap
        }
        // Falls back to the bounds when there is no intrinsic size: a colour drawable, with an
        // intrinsic size of -1 and bounds of 100x40, gives a 100x40 bitmap.
        val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: drawable.bounds.width()
        val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: drawable.bounds.height()
        if (width <= 0 || height <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The bounds are saved and restored, so drawing here does not move the drawable wherever
        // else it is shown.
        val oldBounds = drawable.copyBounds()
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        drawable.bounds = oldBounds
        return bitmap
    }
}
