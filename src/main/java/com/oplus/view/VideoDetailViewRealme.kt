/*
 * A view group built on BaseViewGroup and parameterised with its own inner touch handler type.
 * Layout places no children, and measuring defers entirely to the superclass.
 */
package com.oplus.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.oplus.smartsidebar.panelview.calvovo.base.BaseViewGroup
import com.oplus.smartsidebar.panelview.calvovo.base.TouchHandler

class VideoDetailViewRealme(
    context: Context,
    attributeSet: AttributeSet?
) : BaseViewGroup<VideoDetailViewRealme.VideoDetailViewRealmeTouchHandler>(
    context,
    attributeSet
) {

    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    }

    fun dismissPanel(animated: Boolean, immediate: Boolean = true, force: Boolean = false) {
        Log.d("", "close window")
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * An inner class, so each handler instance is bound to one enclosing view instance.
     */
    inner class VideoDetailViewRealmeTouchHandler : TouchHandler
}
