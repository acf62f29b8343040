// Stand-in for the config kit's answer (one-segment package "e6"): the product version and the
// config data the kit holds, as JSON.
package e6

class KitConfigResult(private val productVersion: String?, val data: String?) {
    fun productVersion(): String? = productVersion
}
