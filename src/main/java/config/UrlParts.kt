/*
 * Reads each region's address from Settings.Global on every property access, with nothing cached,
 * so a changed setting is seen on the next read. A set value becomes a one-element list.
 */
package config

import android.provider.Settings
import com.coloros.common.App

/**
 * Parts of the scene-rules service address for each region. The addresses are not held in the
 * program: each comes from a global setting (the loopback stand-in's address in a test set-up),
 * and an unset setting gives no parts.
 */
object UrlParts {
    /**
     * Global setting names; each property below reads its own key.
     */
    const val KEY_DEFAULT = "smartsidebar_scene_rules_url"
    const val KEY_IN = "smartsidebar_scene_rules_url_in"
    const val KEY_CA_US = "smartsidebar_scene_rules_url_ca_us"
    const val KEY_EUEX = "smartsidebar_scene_rules_url_euex"

    private fun partsOf(key: String): List<String> =
        Settings.Global.getString(App.sContext.contentResolver, key)?.let { listOf(it) } ?: emptyList()

    val DEFAULT: List<String>
        get() = partsOf(KEY_DEFAULT)

    val IN: List<String>
        get() = partsOf(KEY_IN)

    val CA_US: List<String>
        get() = partsOf(KEY_CA_US)

    val EUEX: List<String>
        get() = partsOf(KEY_EUEX)
}
