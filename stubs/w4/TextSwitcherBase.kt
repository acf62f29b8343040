// Stand-in for the vendor UI kit's text switcher (w4.TextSwitcherBase), on Android's TextSwitcher.
package w4

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextSwitcher
import android.widget.TextView

/**
 * Text switcher that makes its own text views (makeView), so callers only set or change the text.
 */
open class TextSwitcherBase(
    context: Context,
    attrs: AttributeSet? = null
) : TextSwitcher(context, attrs), android.widget.ViewSwitcher.ViewFactory {

    /** 0: new text comes in from below, else from above. */
    fun setAnimDirection(direction: Int) {
        val sign = if (direction == 0) 1f else -1f
        inAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, sign, Animation.RELATIVE_TO_SELF, 0f
        ).apply { duration = ANIM_DURATION }
        outAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -sign
        ).apply { duration = ANIM_DURATION }
    }

    init {
        setFactory(this)
    }

    override fun makeView(): View = TextView(context)

    companion object {
        private const val ANIM_DURATION = 300L
    }
}
