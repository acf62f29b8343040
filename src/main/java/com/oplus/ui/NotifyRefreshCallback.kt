/*
 * A NullaryCallback whose invoke has an empty body, so calling it has no effect.
 */
package com.oplus.ui

import callback.NullaryCallback

object NotifyRefreshCallback:NullaryCallback {
    override fun invoke() {

    }
}
