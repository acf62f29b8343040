/*
 * Lets only the first of a burst of clicks through to onSingleClick. Each listener instance keeps
 * its own last-click time.
 */
package listener

import android.view.View

/**
 * Click listener that ignores clicks coming within 500 ms of the last handled one.
 */
abstract class SingleClickListener : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        // A click must come more than 500 ms after the last handled one: after a handled click at
        // 1000, a click at 1400 is dropped and one at 1600 passes. The first click always passes,
        // since lastClickTime starts at 0.
        if (now - lastClickTime > MIN_INTERVAL) {
            lastClickTime = now
            onSingleClick()
        }
    }

    abstract fun onSingleClick()

    companion object {
        private const val MIN_INTERVAL = 500L
    }
}
