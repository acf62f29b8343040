/*
 * Backs a choice list with one TextView per row: getView reuses a recycled TextView or builds a
 * padded one, then sets the row's text and, where the styles array reaches that position, its text
 * appearance.
 */
package adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * Rows of a choice dialog: one text per row, each with its own text appearance.
 */
class ChoiceListAdapter(
    private val context: Context,
    private val items: Array<String>,
    private val styles: IntArray
) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView as? TextView ?: TextView(context).apply {
            // 16 dp is scaled by the screen density and truncated, so at density 2.75 the padding
            // is 44 px.
            val padding = (resources.displayMetrics.density * PADDING_DP).toInt()
            setPadding(padding, padding, padding, padding)
        }
        view.text = items[position]
        if (position < styles.size) {
            view.setTextAppearance(styles[position])
        }
        return view
    }

    companion object {
        private const val PADDING_DP = 16
    }
}
