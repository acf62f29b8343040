package com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.atomic.AtomicInteger

/**
 * 基于RecyclerView.ViewHolder 封装的卡片基类
 * @param itemView 当前卡片View
 */
open class BaseAnimationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * 可变的 left
     */
    var changeUpdateLeft: Int = 0

    /**
     * activeAnimations below is an AtomicInteger, so its count can be changed without extra
     * locking.
     */
    var columnX: Int = 0

    /**
     * 当前正在进行的动画数量
     */
    val activeAnimations = AtomicInteger(0)

    /**
     * 默认伴随对象
     */
    companion object {
        private const val TAG = "BaseUserViewHolder"
    }
}
