/*
 * Lets an implementer supply a toast string resource id; the default returns 0 unless overridden.
 */
package com.coloros.calvovo.scene.subjects

interface NoSupportSlideNotify {
    fun getNoSupportSlideToastStringId(): Int {
        return 0
    }
}
