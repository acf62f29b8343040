package com.oplus.smartsidebar.panelview.privivex.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of groups that open to show their children (the dock's stacked groups). The adapter
 * describes groups and children; the list shows each group row followed, while the group is
 * expanded, by its child rows.
 */
class SecondaryRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    fun interface OnGroupClickListener {
        fun onGroupClick(parent: SecondaryRecyclerView, v: View, groupPosition: Int, id: Long): Boolean
    }

    private var groupClickListener: OnGroupClickListener? = null

    fun setOnGroupClickListener(listener: OnGroupClickListener?) {
        groupClickListener = listener
    }

    private fun secondaryAdapter(): Adapter? = adapter as? Adapter

    fun expandGroup(groupPosition: Int): Boolean = secondaryAdapter()?.setExpanded(groupPosition, true) ?: false

    fun collapseGroup(groupPosition: Int): Boolean = secondaryAdapter()?.setExpanded(groupPosition, false) ?: false

    fun isGroupExpanded(groupPosition: Int): Boolean = secondaryAdapter()?.isExpanded(groupPosition) ?: false

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        (adapter as? Adapter)?.owner = this
        super.setAdapter(adapter)
    }

    /**
     * Groups and children flattened into one list. Child view types are marked with CHILD_FLAG so
     * that a group type and a child type never meet in one view type.
     */
    abstract class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        internal var owner: SecondaryRecyclerView? = null
        private val expandedGroups = HashSet<Int>()

        abstract fun getGroupCount(): Int

        abstract fun getChildrenCount(groupPosition: Int): Int

        abstract fun getGroup(groupPosition: Int): Any?

        abstract fun getChild(groupPosition: Int, childPosition: Int): Any?

        open fun getGroupType(groupPosition: Int): Int = 0

        open fun getChildType(groupPosition: Int, childPosition: Int): Int = 0

        open fun getGroupTypeCount(): Int = 1

        abstract fun onCreateGroupView(parent: ViewGroup, type: Int): RecyclerView.ViewHolder

        abstract fun onCreateChildView(parent: ViewGroup, type: Int): RecyclerView.ViewHolder

        abstract fun onBindGroupView(groupPosition: Int, isExpanded: Boolean, holder: RecyclerView.ViewHolder)

        abstract fun onBindChildView(
            groupPosition: Int, childPosition: Int,
            isLastChild: Boolean, holder: RecyclerView.ViewHolder
        )

        fun isExpanded(groupPosition: Int) = expandedGroups.contains(groupPosition)

        /**
         * A row at position left the list. isGroup: it was the row of group groupPosition, so that
         * group is gone and the groups after it move up one. withAnimation: run the remove
         * animation (else the row just goes).
         */
        fun notifyItemRemoved(position: Int, groupPosition: Int, isGroup: Boolean, withAnimation: Boolean) {
            if (isGroup) {
                val shifted = expandedGroups.filter { it > groupPosition }.map { it - 1 }
                expandedGroups.removeAll { it >= groupPosition }
                expandedGroups.addAll(shifted)
            }
            if (withAnimation) {
                notifyItemRemoved(position)
            } else {
                notifyDataSetChanged()
            }
        }

        internal fun setExpanded(groupPosition: Int, expand: Boolean): Boolean {
            if (groupPosition !in 0 until getGroupCount() || isExpanded(groupPosition) == expand) {
                return false
            }
            val start = flatPositionOfGroup(groupPosition) + 1
            val count = getChildrenCount(groupPosition)
            if (expand) {
                expandedGroups.add(groupPosition)
                notifyItemRangeInserted(start, count)
            } else {
                expandedGroups.remove(groupPosition)
                notifyItemRangeRemoved(start, count)
            }
            // With a payload the list rebinds the group's own holder (no change animation with a
            // second one), so the holder's open or close animation runs on to its end.
            notifyItemChanged(start - 1, expand)
            return true
        }

        private fun flatPositionOfGroup(groupPosition: Int): Int {
            var position = 0
            for (group in 0 until groupPosition) {
                position += 1 + if (isExpanded(group)) getChildrenCount(group) else 0
            }
            return position
        }

        /** (group, child) of a list position; child is -1 for a group row. */
        fun locate(position: Int): Pair<Int, Int> {
            var remaining = position
            for (group in 0 until getGroupCount()) {
                if (remaining == 0) {
                    return group to -1
                }
                remaining--
                val children = if (isExpanded(group)) getChildrenCount(group) else 0
                if (remaining < children) {
                    return group to remaining
                }
                remaining -= children
            }
            return -1 to -1
        }

        override fun getItemCount(): Int {
            var count = 0
            for (group in 0 until getGroupCount()) {
                count += 1 + if (isExpanded(group)) getChildrenCount(group) else 0
            }
            return count
        }

        override fun getItemViewType(position: Int): Int {
            val (group, child) = locate(position)
            return if (child < 0) getGroupType(group) else getChildType(group, child) or CHILD_FLAG
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType and CHILD_FLAG != 0) {
                onCreateChildView(parent, viewType and CHILD_FLAG.inv())
            } else {
                onCreateGroupView(parent, viewType)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (group, child) = locate(position)
            if (group < 0) {
                return
            }
            if (child < 0) {
                onBindGroupView(group, isExpanded(group), holder)
                holder.itemView.setOnClickListener { view ->
                    val list = owner ?: return@setOnClickListener
                    val current = holder.adapterPosition
                    if (current == RecyclerView.NO_POSITION) return@setOnClickListener
                    val clickedGroup = locate(current).first
                    if (clickedGroup < 0) return@setOnClickListener
                    val handled = list.groupClickListener?.onGroupClick(list, view, clickedGroup, getItemId(current)) ?: false
                    if (!handled) {
                        setExpanded(clickedGroup, !isExpanded(clickedGroup))
                    }
                }
            } else {
                onBindChildView(group, child, child == getChildrenCount(group) - 1, holder)
            }
        }

        companion object {
            const val CHILD_FLAG = 1 shl 30
        }
    }
}
