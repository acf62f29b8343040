/*
 * Holds a key, a percent and animation state; equals and hashCode compare only the key, so two
 * entries with one key match.
 */
package com.oplus.view.calvovo.scene

data class SceneThumbData(
    var key: String,
    var percent: Float,
    var animating: Boolean = false,
    var animateFraction: Float = 0f
) {
    override fun equals(other: Any?): Boolean {
        return other is SceneThumbData && other.key == key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

}
