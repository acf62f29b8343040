/*
 * Gives a view an optional touch handler of type T, built by reflection as the view is created.
 * Each touch event goes to both the platform view and that handler, and it counts as handled when
 * either returns true.
 */
package com.oplus.view.base

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.lang.reflect.ParameterizedType

abstract class BaseView<T : TouchHandler> constructor(context: Context, attrs: AttributeSet?) :
    View(context, attrs) {

    private var mTouchHandler: T? = null

    init {
        // The runtime class must extend BaseView directly with a concrete T; otherwise this cast
        // throws while the view is being built.
        val type = (this.javaClass.genericSuperclass as ParameterizedType)!!
            .actualTypeArguments[0] as Class<T>
        type.constructors.forEach { constructor ->
            val paramCnt = constructor.parameterCount
            val paramTypes = constructor.parameterTypes
            // Only a public constructor whose single parameter is exactly this view's class
            // qualifies; with none, the handler stays null and events reach super alone.
            if (paramCnt == 1 && paramTypes[0] == this.javaClass) {
                mTouchHandler = constructor.newInstance(this) as? T
                return@forEach
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        var result = super.dispatchTouchEvent(ev)
        // Elvis binds tighter than ||, so the handler is always called after super, and the two
        // results are OR-ed.
        result = mTouchHandler?.dispatchTouchEvent(ev) ?: false || result
        return result
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var result = super.onTouchEvent(event)
        result = mTouchHandler?.onTouchEvent(event) ?: false || result
        return result
    }
}
