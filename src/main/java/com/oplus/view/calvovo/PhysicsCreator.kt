/*
 * Factory function that builds a new c_2 on each call, from the app's static context and a Handler
 * bound to the main looper.
 */
package com.oplus.view.calvovo

import android.os.Handler
import android.os.Looper
import com.coloros.common.App
import com.oplus.e.e.c_2

internal object PhysicsCreator : () -> c_2 {
    override fun invoke(): c_2 {
        return c_2(App.sContext, Handler(Looper.getMainLooper()))
    }
}
