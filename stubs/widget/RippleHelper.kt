// Stand-in for the vendor widget kit's RippleHelper (widget.RippleHelper).
package widget

import android.view.View

/**
 * Clears a view's pressed ripple, so a background does not stay highlighted after its panel closes.
 */
object RippleHelper {
    fun resetRipple(view: View?) {
        view ?: return
        view.isPressed = false
        view.background?.jumpToCurrentState()
    }
}
