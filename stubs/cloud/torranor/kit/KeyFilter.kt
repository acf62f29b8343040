// Stand-in for the config kit registry (cloud.torranor.kit.KeyFilter): whether the config kit app
// serves this product. No kit app exists here, so it never does.
package cloud.torranor.kit

import android.content.Context

class KeyFilter private constructor() {
    private val registered = java.util.concurrent.ConcurrentHashMap<String, String>()

    fun isSupported(context: Context) = false
    fun isEnabled(context: Context?) = false
    fun isFixedKitMode(context: Context) = false

    fun register(context: Context, productId: String, hostUrl: String) {
        registered[productId] = hostUrl
    }

    fun refresh(context: Context, productId: String, hostUrl: String) {
        registered[productId] = hostUrl
    }

    companion object {
        val instance = KeyFilter()
    }
}
