/*
 * Gives a view group the same reflective touch handler as the single view, ignores duplicate adds
 * and absent removes, and shows or hides a loading overlay found in its subtree. The handler acts
 * first in dispatch, while interception and touch handling ask both sides.
 */
package com.oplus.smartsidebar.panelview.calvovo.base

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import app.res.ViewIds

import com.oplus.anim.EffectiveAnimationView

import java.lang.reflect.ParameterizedType

abstract class BaseViewGroup<T : TouchHandler>(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    var mTouchHandler: T? = null

    /**
     * This runs inside the ViewGroup constructor before any subclass field is initialized, so the
     * handler's constructor receives a partly built group.
     */
    init {
        // Create the handler from the type argument's constructor that takes this view group.
        val type = ((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>)
        for (constructor in type.constructors) {
            if (constructor.parameterCount == 1 && constructor.parameterTypes[0] == javaClass) {
                mTouchHandler = constructor.newInstance(this) as? T
                break
            }
        }
    }

    override fun addView(child: View) {
        // Only this overload is guarded: a child already in this group is skipped, where super
        // would throw because the child has a parent.
        if (indexOfChild(child) != -1) return
        super.addView(child)
    }

    override fun removeView(view: View) {
        if (indexOfChild(view) == -1) return
        super.removeView(view)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When the handler returns true, `||` skips super, so children and onTouchEvent never
        // receive this event.
        val handlerRet = mTouchHandler?.dispatchTouchEvent(ev) ?: false
        return handlerRet || super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val superRet = super.onInterceptTouchEvent(ev)
        val handlerRet = mTouchHandler?.onInterceptTouchEvent(ev) ?: false
        return superRet or handlerRet
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val superRet = super.onTouchEvent(event)
        val handlerRet = mTouchHandler?.onTouchEvent(event) ?: false
        return superRet or handlerRet
    }

    fun finishLoaded() {
        // Any exception is discarded; since the animation call comes before hiding, a throw there
        // leaves the overlay visible.
        runCatching {
            val layoutLoading = findViewById<View>(ViewIds.layout_loading)
            if (layoutLoading != null && layoutLoading.visibility == View.VISIBLE) {
                layoutLoading.findViewById<EffectiveAnimationView>(ViewIds.loading_anim)?.i()
                layoutLoading.visibility = View.GONE
            }
        }
    }

    fun startLoaded() {
        runCatching {
            val layoutLoading = findViewById<View>(ViewIds.layout_loading)
            // A missing overlay also passes this check, but the safe calls then do nothing.
            if (layoutLoading?.visibility != View.VISIBLE) {
                layoutLoading?.visibility = View.VISIBLE
                layoutLoading?.findViewById<EffectiveAnimationView>(ViewIds.loading_anim)?.v()
            }
        }
    }
}
