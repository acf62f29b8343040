/*
 * Mutable record whose version defaults to 1 and enabled flag defaults to false.
 */
package app.model

class Descriptor {
    var version: Int = 1
    var name: String? = null
    var targetClass: Class<*>? = null
    var enabled: Boolean = false
    var label: String? = null
}
