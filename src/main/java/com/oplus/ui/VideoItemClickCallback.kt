/*
 * A SingleArgCallback that ignores its argument and does nothing when invoked.
 */
package com.oplus.ui

import callback.SingleArgCallback

object VideoItemClickCallback:SingleArgCallback {
    override fun invoke(it: Any?) {

    }
}
