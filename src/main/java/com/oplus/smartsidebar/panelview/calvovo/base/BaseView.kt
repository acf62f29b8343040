/*
 * Builds a touch handler by reflection from the subclass's type argument and lets it see every
 * dispatched and delivered touch event alongside the framework.
 */
package com.oplus.smartsidebar.panelview.calvovo.base

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import java.lang.reflect.ParameterizedType

abstract class BaseView<T : TouchHandler>(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var mTouchHandler: T? = null

    init {
        // Create the handler from the type argument's constructor that takes this view.
        val type = ((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>)
        // The subclass must extend BaseView directly with a class as its type argument; if no
        // constructor takes exactly that class, the handler stays null.
        for (constructor in type.constructors) {
            if (constructor.parameterCount == 1 && constructor.parameterTypes[0] == javaClass) {
                mTouchHandler = constructor.newInstance(this) as? T
                break
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val superRet = super.dispatchTouchEvent(ev)
        // `or` evaluates both sides, so the handler sees the event even when super already
        // consumed it.
        return superRet or (mTouchHandler?.dispatchTouchEvent(ev) ?: false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val superRet = super.onTouchEvent(event)
        return superRet or (mTouchHandler?.onTouchEvent(event) ?: false)
    }
}
