/*
 * Lets WindowStateHelper decide whether the float bar shows: subscribing registers the
 * FloatBarPermanentObserver and then initialises the helper, each observed change calls update on
 * the helper, and unsubscribing unregisters and then destroys the helper in the same order.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import com.coloros.calvovo.helpers.WindowStateHelper
import com.coloros.calvovo.observers.FloatBarPermanentObserver

class WindowStateSubject(context: Context) : CalvoVoSubject(context) {

    private var mWindowStateHelper: WindowStateHelper? = WindowStateHelper()

    private val mFloatBarHideObserver: FloatBarPermanentObserver =
            object : FloatBarPermanentObserver() {
                override fun onChange(selfChange: Boolean) {
                    mWindowStateHelper?.update()
                }
            }

    public override fun onSubscribe() {
        mFloatBarHideObserver.register(mContext)
        mWindowStateHelper?.init(mContext)
    }

    public override fun onUnsubscribe() {
        mFloatBarHideObserver.unregister(mContext)
        mWindowStateHelper?.destroy()
    }

    public override fun isFloatBarVisible(): Boolean {
        // The bar is hidden only when needHide returns true; a null helper or any other result
        // leaves it visible.
        return mWindowStateHelper?.needHide() != true
    }

    override fun notifyChange() {
    }

    companion object {
        private const val TAG = "WindowStateSubject"
    }
}
