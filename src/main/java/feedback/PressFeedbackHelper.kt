/*
 * Animates the view's scale on press and release using its ViewPropertyAnimator.
 */
package feedback

import android.view.View

/**
 * Press feedback of a card: the view shrinks a little while pressed and springs back on release.
 * type 0 is the card feedback (the only one used).
 */
class PressFeedbackHelper(private val view: View, private val type: Int) {

    fun setPressed(pressed: Boolean) {
        val scale = if (pressed) PRESSED_SCALE else 1f
        // Cancelling first stops a press or release animation still running, so the new one starts
        // from the current scale.
        view.animate().cancel()
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start()
    }

    companion object {
        private const val PRESSED_SCALE = 0.95f
        private const val DURATION = 200L
    }
}
