/*
 * A stateless Runnable that calls WindowUtil.init() each time it runs.
 */
package com.oplus.view

import com.oplus.view.utils.WindowUtil

internal object InitMainViewRunnable : Runnable {

    override fun run() {
        WindowUtil.init()
    }
}
