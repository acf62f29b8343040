/*
 * Icon, title and enablement are fixed at construction, while isChecked can still be flipped after
 * the row is built.
 */
package popup

import android.graphics.drawable.Drawable

/**
 * One row of a popup menu: icon, title, whether it can be picked and whether it is the checked
 * one.
 */
class ListItem(val icon: Drawable?, val title: String?, val isEnable: Boolean) {
    var isChecked: Boolean = false

    /** Builds enabled rows without an icon, one after another: reset() before each row. */
    class ListItemBuilder {
        private var title: String? = null
        private var checked = false

        /**
         * The builder keeps its state between builds. Without reset, a row built after
         * setTitle("A") and setChecked(true) passes both on to a next row that sets neither.
         */
        fun reset(): ListItemBuilder {
            title = null
            checked = false
            return this
        }

        fun setTitle(title: String): ListItemBuilder {
            this.title = title
            return this
        }

        fun setChecked(checked: Boolean): ListItemBuilder {
            this.checked = checked
            return this
        }

        /**
         * title stays null if setTitle was not called since the last reset.
         */
        fun build(): ListItem = ListItem(null, title, true).also { it.isChecked = checked }
    }
}
