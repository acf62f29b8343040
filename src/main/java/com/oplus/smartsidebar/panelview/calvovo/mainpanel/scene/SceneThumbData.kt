/*
 * Scene thumb state whose equality and hash use only key, so entries that differ in percent or
 * animation fields count as equal.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene

data class SceneThumbData(var key: String,
                          var percent: Float,
                          var animating: Boolean = false,
                          var animateFraction: Float = 0f) {
    override fun equals(other: Any?): Boolean {
        if (other is SceneThumbData) {
            return other.key == key
        }
        return false
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }
}
