/*
 * Closes the panel at once when the page jump reports success. The argument must be a non-null
 * Boolean, or the cast throws.
 */
package com.oplus.ui

import callback.SingleArgCallback

class StorageAsqPageJumpCallback(private val realme:UserPanelRealme):SingleArgCallback {

    override fun invoke(it: Any?) {
        val success= it as Boolean
        if (success) {
            realme.mUserListPanel.stateProvider?.closePanelImmediately()
        }
    }
}
