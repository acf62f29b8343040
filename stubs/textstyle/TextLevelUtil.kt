// Stand-in for the COUI UI kit's text-size level helper (textstyle.TextLevelUtil): a text view's
// size follows the system font scale only up to the scale of the given level (1 to 5).
package textstyle

import android.util.TypedValue
import android.widget.TextView

object TextLevelUtil {
    private val LEVEL_SCALES = floatArrayOf(0.9f, 1.0f, 1.15f, 1.35f, 1.6f)

    @JvmStatic
    fun applyLevel(textView: TextView, level: Int) {
        val metrics = textView.resources.displayMetrics
        val fontScale = textView.resources.configuration.fontScale
        val maxScale = LEVEL_SCALES[(level - 1).coerceIn(0, LEVEL_SCALES.size - 1)]
        if (fontScale <= maxScale) return
        // textSize is in pixels at the current scale; the same size at the level's scale:
        val unscaledSp = textView.textSize / (metrics.density * fontScale)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unscaledSp * metrics.density * maxScale)
    }
}
