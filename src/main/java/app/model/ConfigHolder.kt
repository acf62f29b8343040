/*
 * Mutable holder for an index, optional text and an array of KeyFilter.
 */
package app.model

import filter.KeyFilter

class ConfigHolder {
    var index: Int = 0
    var text: String? = null
    var items: Array<KeyFilter> = emptyArray()
}
