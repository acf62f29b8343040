/*
 * Applies the same reflective touch-handler set-up to a view group, where the handler also takes
 * part in interception. Adding a child that is already present, or removing one that is not,
 * returns early instead of reaching ViewGroup.
 */
package com.oplus.view.base

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import java.lang.reflect.ParameterizedType

abstract class BaseViewGroup<T : TouchHandler> constructor(context: Context, attrs: AttributeSet?) :
    ViewGroup(context, attrs) {

    private var mTouchHandler: T? = null

    init {
        // Works only when the runtime class extends BaseViewGroup directly with a concrete T; a
        // deeper subclass makes this cast throw during construction.
        val type = (this.javaClass.genericSuperclass as ParameterizedType)!!
            .actualTypeArguments[0] as Class<T>
        type.constructors.forEach { constructor ->
            val paramCnt = constructor.parameterCount
            val paramTypes = constructor.parameterTypes
            if (paramCnt == 1 && paramTypes[0] == this.javaClass) {
                mTouchHandler = constructor.newInstance(this) as? T
                return@forEach
            }
        }
    }

    /**
     * Only this one-argument overload is guarded. Re-adding an existing child returns quietly
     * instead of letting ViewGroup throw because the child already has a parent.
     */
    override fun addView(child: View) {
        if (indexOfChild(child) != -1) {
            return
        }
        super.addView(child)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The handler sees the event first. If it returns true, the || short-circuits,
        // super.dispatchTouchEvent is skipped and no child receives the event.
        var result = mTouchHandler?.dispatchTouchEvent(ev) ?: false
        result = result || super.dispatchTouchEvent(ev)
        return result
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        var result = super.onInterceptTouchEvent(ev)
        // The handler is always asked, and either result being true makes this group intercept.
        result = mTouchHandler?.onInterceptTouchEvent(ev) ?: false || result
        return result
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var result = super.onTouchEvent(event)
        result = mTouchHandler?.onTouchEvent(event) ?: false || result
        return result
    }

    /**
     * Removing a view that is not a child of this group is a no-op.
     */
    override fun removeView(view: View) {
        if (indexOfChild(view) == -1) {
            return
        }
        super.removeView(view)
    }
}
