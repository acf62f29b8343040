/*
 * Feeds a RecyclerView of app items from mData, showing one placeholder row when mData is empty
 * and recent data is not shown. It also reports row and total heights for a two-column layout. Two
 * detached template views are inflated and measured once, so heights can be computed before any
 * holder exists. getItemHeight reads the edit state on each call, so the heights it returns change
 * with that state.
 */
package com.oplus.view.calvovo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.coloros.common.App
import com.coloros.smartsidebar.R
import com.oplus.view.data.AppLabelData
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.ImageDataHandlerGetter
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil

import kotlin.math.ceil

class UserListAdapter(
    val mData: MutableList<AppLabelData>,
    private val mRecentData: MutableList<AppLabelData>,
    private val settingValue: Array<Boolean>,
    private val mImageDataHandlerGetter: ImageDataHandlerGetter,
    var mEditStateSensitiveChild: IEditStateSensitiveChild,
    private val onClick: ((Int) -> Unit) = {},
    private val onLongClick: ((RecyclerView.ViewHolder) -> Unit) = {}
) : RecyclerView.Adapter<UserDataHolder>() {

    private val iconMargin =
        ResourceUtil.getDimension(R.dimen.edit_edge_panel_margin)

    // Template views with no parent; they are never shown, only measured in init.
    private val mItemPatternView: View =
        LayoutInflater.from(App.sContext).inflate(R.layout.coloros_ep_icon_label, null, false)
    private val mItemPatternEmptyView: View =
        LayoutInflater.from(App.sContext).inflate(R.layout.coloros_ep_icon_no_label, null, false)

    init {
        // AT_MOST screen size lets each template take its natural wrap size, which getItemHeight
        // and itemEmptyHeight read back.
        val (width, height) = WindowUtil.getScreenSize()
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
        mItemPatternView.measure(widthMeasureSpec, heightMeasureSpec)
        mItemPatternEmptyView.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserDataHolder {
        // viewType is a layout resource id from getItemViewType, so it is inflated directly.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return UserDataHolder(
            view,
            onClick,
            onLongClick
        )
    }

    override fun onBindViewHolder(holder: UserDataHolder, i: Int) {
        // The placeholder row shown for empty mData is left unbound.
        if (mData.isNotEmpty()) {
            holder.bindData(
                mData[i],
                settingValue,
                mImageDataHandlerGetter.getImageDataHandler(),
                mEditStateSensitiveChild.stateProvider?.isInEditState ?: false,
                (i == mData.size - 1 || i == mData.size - 2)
            )
        }
    }

    override fun getItemCount(): Int {
        return if (mData.isEmpty()) {//Data is empty, show placeholder
            // With empty mData, a single placeholder appears unless recent data exists and
            // settingValue[1] is true.
            if (mRecentData.isEmpty() || !settingValue[1]) 1 else 0
        } else {
            mData.size
        }
    }

    fun getItemCountWithRecentData(): Int {
        val size: Int = mData!!.size
        // Counts two extra slots when recent data is present and settingValue[1] is true, e.g. 5
        // items give 7.
        return size + (if (mRecentData!!.isEmpty() || !settingValue!![1]) 0 else 2)
    }

    override fun getItemViewType(i: Int): Int {
        // The returned layout id is also what onCreateViewHolder inflates.
        return if (mData.isEmpty()) R.layout.coloros_ep_icon_no_label else R.layout.coloros_ep_icon_label
    }

    val itemTotalHeight: Int
        get() = if (mData.isEmpty()) {
            if (mRecentData.isEmpty() || !settingValue[1]) itemEmptyHeight else 0
        } else {
            (ceil(itemCount / 2.0) * getItemHeight()).toInt()
        }

    // Same rule as itemTotalHeight but for a caller-given count instead of itemCount.
    fun getItemTotalHeight(count: Int): Int {
        return if (mData.isEmpty()) {
            if (mRecentData.isEmpty() || !settingValue[1]) itemEmptyHeight else 0
        } else {
            (ceil(count / 2.0) * getItemHeight()).toInt()
        }
    }

    val itemEmptyView: View
        get() = mItemPatternEmptyView

    val itemEmptyHeight: Int
        get() = mItemPatternEmptyView.measuredHeight

    // When the label is hidden outside edit mode, the text height is removed and the margin added:
    // 200 − 40 + 12 = 172.
    fun getItemHeight(): Int {
        var textHeight = 0
        var margin = 0
        if (!settingValue[2]) {
            if(mEditStateSensitiveChild.stateProvider?.isInEditState != true) {
                textHeight = mItemPatternView.findViewById<View>(R.id.text_label).measuredHeight
                margin = iconMargin
            }

        }
        return mItemPatternView.measuredHeight - textHeight + margin
    }

    override fun onViewAttachedToWindow(holder: UserDataHolder) {
        super.onViewAttachedToWindow(holder)
        holder.isAttached = true
    }

    override fun onViewDetachedFromWindow(holder: UserDataHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.isAttached = false
    }

}

private var sLastClickTime : Long = 0
private const val DEFAULT_DUPLICATE_TIME : Long = 100
