/*
 * Abstract FrameLayout base for a loading header that a parent drives through abstract hooks: it
 * reports its height, follows drag distance, decides whether to refresh, and starts or ends the
 * refresh.
 */
package com.oplus.smartsidebar.panelview.privivex.view.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class BaseLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Header state codes numbered 1 to 4. This class does not read them itself.
     */
    companion object {
        const val HEADER_DRAG = 1
        const val HEADER_RELEASE = 2
        const val HEADER_REFRESHING = 3
        const val HEADER_COMPLETED = 4
    }

    /**
     * Public flag with its own setter. Nothing in this class reads it.
     */
    var mCanTranslation = true
    var mDragDistanceThreshold = 0
    abstract fun getLoadingViewHeight(): Int

    abstract fun handleDrag(dragDistance: Float)

    abstract fun checkRefresh(): Boolean

    abstract fun releaseToRefresh()

    abstract fun doRefresh(): Boolean

    abstract fun refreshCompleted()

    abstract fun autoRefresh()

    abstract fun isRefreshing(): Boolean

    abstract fun setParent(parent: ViewGroup)

    fun setCanTranslation(canTranslation: Boolean) {
        mCanTranslation = canTranslation
    }

    abstract fun setRefreshEnable(refreshEnable: Boolean)
}
