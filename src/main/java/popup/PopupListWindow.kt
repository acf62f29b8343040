/*
 * Shows a focusable popup whose content is a ListView over the window's own copy of the rows.
 * setListItems refills that copy and notifies the adapter. The setters change width, offsets,
 * outside-touch dismissal and the click listener. show sizes the window and drops it below the
 * anchor.
 */
package popup

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A popup menu: a list of ListItem rows shown next to an anchor view.
 */
class PopupListWindow(private val context: Context) : PopupWindow(context) {

    /**
     * Replaced whole by setListItems, which copies the caller's list rather than keeping it, so
     * later changes to that list show only after another setListItems.
     */
    private val items = ArrayList<ListItem>()
    private val listView = ListView(context)
    private var offsetX = 0
    private var offsetY = 0

    private val adapter = object : BaseAdapter() {
        override fun getCount(): Int = items.size

        override fun getItem(position: Int): Any = items[position]

        override fun getItemId(position: Int): Long = position.toLong()

        // ListView sends no clicks to rows reported as disabled here.
        override fun isEnabled(position: Int): Boolean = items[position].isEnable

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Reuses a recycled row only when it is a TextView. Padding is set just on new rows:
            // 16 dp at density 3 is 48 px on each side.
            val view = convertView as? TextView ?: TextView(context).apply {
                val padding = (resources.displayMetrics.density * ROW_PADDING_DP).toInt()
                setPadding(padding, padding, padding, padding)
            }
            val item = items[position]
            view.text = item.title
            // Mirrors isEnable on the view, so the row's drawn state matches what isEnabled
            // reports to the list.
            view.isEnabled = item.isEnable
            // A null icon clears any icon left on a recycled row.
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, null, null, null)
            return view
        }
    }

    init {
        listView.adapter = adapter
        contentView = listView
        // Focusable, so the popup takes key input, Back included, while shown.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(BACKGROUND))
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun setListItems(list: List<ListItem>) {
        items.clear()
        items.addAll(list)
        // Without this the list keeps the old row count and views.
        adapter.notifyDataSetChanged()
    }

    fun setDismissOnOutsideTouch(dismiss: Boolean) {
        isOutsideTouchable = dismiss
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        listView.onItemClickListener = listener
    }

    fun setPopupWidth(popupWidth: Int) {
        width = popupWidth
    }

    fun setOffset(x: Int, y: Int) {
        offsetX = x
        offsetY = y
    }

    fun show(anchor: View) {
        // A wrap-content list would take the screen's width: the menu is as wide as its widest
        // row, a width that showAsDropDown can keep on screen.
        if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Measured only while width is WRAP_CONTENT. After the first show, width holds a
            // number, so later wider rows keep the old width until setPopupWidth(WRAP_CONTENT) is
            // called.
            width = measureRowsWidth()
        }
        // The offsets shift the window from its drop-down place under the anchor's bottom-left
        // corner.
        showAsDropDown(anchor, offsetX, offsetY)
    }

    private fun measureRowsWidth(): Int {
        // UNSPECIFIED lets each row take its natural width, unclipped by any parent.
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        var widest = 0
        for (position in 0 until adapter.count) {
            // Passing null builds a fresh row per position, so measuring touches no row on screen.
            val row = adapter.getView(position, null, listView)
            row.measure(unspecified, unspecified)
            widest = maxOf(widest, row.measuredWidth)
        }
        // Rows of 180 and 240 px in a list with 8 px padding on each side give 256. An empty list
        // gives only the padding.
        return widest + listView.paddingLeft + listView.paddingRight
    }

    companion object {
        private const val ROW_PADDING_DP = 16
        private const val BACKGROUND = 0xFFFFFFFF.toInt()
    }
}
