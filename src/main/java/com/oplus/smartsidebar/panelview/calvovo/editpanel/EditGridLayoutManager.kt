/*
 * Shifts each visible child sideways by an offset chosen per grid column, and outside the
 * exit-edit state reports a fixed width of adaptiveItemWidth times spanCount in AT_MOST mode.
 * applyTranslations turns deltaX into column offsets through addTranslation, stores them in both
 * arrays, then childViewSetTranslations writes them onto children by span index.
 * reverseTranslations scales the stored offsets by a fraction on every call, so repeated calls
 * compound. clearTranslations zeroes both arrays and mLastDeltaX; it runs when deltaX is zero or
 * when the state flag is set true.
 */
package com.oplus.smartsidebar.panelview.calvovo.editpanel

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import java.util.Locale

/**
 * 可编辑GridLayoutManager(EditFragment)
 */
open class EditGridLayoutManager(
    context: Context,
    spanCount: Int,
    adaptiveItemWidth: Int,
    isExitEditState: Boolean = true
) : GridLayoutManager(context, spanCount) {

    /**
     * Last deltaX that was applied; an equal value makes applyTranslations return early, and
     * clearTranslations resets it to 0.
     */
    private var mLastDeltaX = 0f
    /**
     * Offsets actually written to children, indexed by span index, so spanCount must not exceed
     * 10.
     */
    private val mColumnIntTranslations = FloatArray(10)
    /**
     * Holds the same values as the applied offsets after each update, and is the base that
     * updateReverseTranslation scales down.
     */
    private val mLastUpdateTranslations = FloatArray(10)
    private var adaptiveItemWidth: Int
    private var isExitEditState: Boolean

    /**
     * Any exception from the standard layout pass is logged and swallowed rather than propagated
     * to RecyclerView.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: Exception) {
            DebugLog.e(javaClass.simpleName, " onLayoutChildren ", e)
        }
    }

    /**
     * With the flag false the width ignores the parent, e.g. adaptiveItemWidth 120 and spanCount 4
     * give 480.
     */
    override fun getWidth(): Int {
        return if (isExitEditState) super.getWidth() else adaptiveItemWidth * spanCount
    }

    /**
     * Paired with getWidth so the fixed width is treated as an upper bound.
     */
    override fun getWidthMode(): Int {
        return if (isExitEditState) super.getWidthMode() else View.MeasureSpec.AT_MOST
    }

    /**
     * 数据变化或退出动画时，此处只做translation的添加（需调用不同的方法
     * [applyTranslations] [reverseTranslations] 实现对应的动画）
     * @param deltaX Float
     * @param isEdit Boolean
     */
    private fun addTranslation(parent: RecyclerView, deltaX: Float, isEdit: Boolean) {
        val gridLayoutManager = parent.layoutManager as? GridLayoutManager ?: return
        if (gridLayoutManager.orientation != RecyclerView.VERTICAL) return

        val columns = gridLayoutManager.spanCount
        //真实的translationX
        val translationX =
            if ((!isEdit && !isRtl()) || (!isEdit && isRtl())) -deltaX else deltaX

        if(DebugLog.isDebuggable()){
            DebugLog.d(TAG,"updateTranslation $translationX ")
        }
        //每一列的位置错开一个translationX距离，rtl的时候倒序排列
        for (i in 0 until columns) {
            // With 4 columns and translationX 10, LTR gives 0, 10, 20, 30 and RTL gives 30, 20,
            // 10, 0 for span indices 0 to 3.
            val x = if (isRtl()) (columns - 1 - i) * translationX else i * translationX
            mColumnIntTranslations[i] = x
            //保存结果
            mLastUpdateTranslations[i] = x
        }
    }

    private fun isRtl() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    /**
     * 应用translation到chilerViews
     * @param parent RecyclerView
     * @param deltaX Float 目标translationX
     * @param isEditPanel Boolean 是否进入编辑模式
     */
    fun applyTranslations(parent: RecyclerView, deltaX: Float, isEditPanel: Boolean) {
        val gridLayoutManager = parent.layoutManager as? GridLayoutManager ?: return
        if (gridLayoutManager.orientation != RecyclerView.VERTICAL) return
        // Zero clears the stored offsets but leaves children's current translationX untouched.
        if (deltaX == 0f) {
            clearTranslations()
            return
        }

        // An unchanged deltaX skips both the recompute and the child update.
        if (deltaX == mLastDeltaX) return

        addTranslation(parent, deltaX, isEditPanel)
        mLastDeltaX = deltaX
        childViewSetTranslations(parent)
    }

    /**
     * 修改编辑面板状态
     * @param isEdit Boolean
     */
    fun changEditState(isEdit: Boolean) {
        // True restores the normal width and drops the offsets; no layout is requested here, so
        // the width change shows on the next layout pass.
        isExitEditState = isEdit
        if (isExitEditState) clearTranslations()
    }


    /**
     * 重置应用的translation到chilerViews
     */
    fun childViewSetTranslations(parent: RecyclerView) {
        val gridLayoutManager = parent.layoutManager as? GridLayoutManager ?: return
        if (gridLayoutManager.orientation != RecyclerView.VERTICAL) return

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val childView = parent.getChildAt(i)
            // Children without an adapter position, such as ones being removed, are skipped.
            val position = parent.getChildAdapterPosition(childView)
            if (position == RecyclerView.NO_POSITION) continue
            // Uses this manager's own lookup and spanCount to pick the array slot, not the
            // parent's manager.
            val column = spanSizeLookup.getSpanIndex(position, this.spanCount)
            val translation = mColumnIntTranslations[column]

            // Writes only when the value differs, which avoids redundant property sets.
            if (childView.translationX != translation) {
                childView.translationX = translation
            }
        }
    }
    /**
     * 重置translation
     */
    fun clearTranslations() {
        mColumnIntTranslations.fill(0f)
        mLastUpdateTranslations.fill(0f)
        mLastDeltaX = 0f
    }


    /**指定位置当前translation值*/
    fun getPositionTranslation(position: Int) =
        mColumnIntTranslations[spanSizeLookup.getSpanIndex(position, this.spanCount)]

    /**
     * 动画被中断
     * @param parent RecyclerView
     * @param fraction Float 当前的动画进度
     */
    fun reverseTranslations(parent: RecyclerView, fraction: Float) {
        val gridLayoutManager = parent.layoutManager as? GridLayoutManager ?: return
        if (gridLayoutManager.orientation != RecyclerView.VERTICAL) return

        // Offsets must be scaled before they are pushed to the children.
        updateReverseTranslation(parent, fraction)
        childViewSetTranslations(parent)
    }

    /**
     * 中断时按进度更新mLastUpdateTranslations
     * @param parent RecyclerView
     * @param fraction Float 取反的进度
     */
    fun updateReverseTranslation(parent: RecyclerView, fraction: Float) {
        val gridLayoutManager = parent.layoutManager as? GridLayoutManager ?: return
        if (gridLayoutManager.orientation != RecyclerView.VERTICAL) return

        for (i in 0 until this.spanCount) {
            // Scaling compounds across calls, e.g. an offset of 30 with fraction 0.5 becomes 15,
            // then 7.5.
            mLastUpdateTranslations[i] = mLastUpdateTranslations[i] * (fraction)
            mColumnIntTranslations[i] = mLastUpdateTranslations[i]
        }
    }

    companion object {
        const val TAG = "EditGridLayoutManager"
        private const val ROUNDING_PRECISION = 0.5f
    }

    /**
     * Copies the constructor arguments into the properties, which are declared without
     * initializers.
     */
    init {
        this.adaptiveItemWidth = adaptiveItemWidth
        this.isExitEditState = isExitEditState
    }

}
