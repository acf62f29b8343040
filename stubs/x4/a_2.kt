// Stand-in for the COUI kit's font-scale limiter (shrunk name x4.a_2): c() keeps a text view's
// text from growing past the given system font-size level (1 = normal ... 5 = largest).
package x4

import android.util.TypedValue
import android.widget.TextView

object a_2 {
    private val LEVEL_SCALES = floatArrayOf(1.0f, 1.0f, 1.15f, 1.3f, 1.5f, 1.8f)

    @JvmStatic
    fun c(view: TextView, level: Int) {
        val maxScale = LEVEL_SCALES[level.coerceIn(1, LEVEL_SCALES.size - 1)]
        val fontScale = view.resources.configuration.fontScale
        if (fontScale > maxScale) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.textSize * maxScale / fontScale)
        }
    }
}
