// Stand-in for the config kit client (a separate config app that can serve configs to many apps).
// No kit app exists here: it is never available, so nothing is routed to it.
package app.callback

import android.content.Context
import e6.KitConfigResult
import ipc.ConfigNotifyRequest

interface KitCallback<T> {
    fun onResult(result: T?)
}

object KitConfigClient {
    /** Asks the kit for configs; without a kit the answer is empty at once. */
    fun query(context: Context, request: String, callback: KitCallback<KitConfigResult>) {
        callback.onResult(null)
    }
}

class CallbackRouter {
    fun isKitAvailable(context: Context?): Boolean = false

    fun checkUpdateConfig(context: Context?, checkInfo: String, callback: (String?) -> Unit) {
        callback(null)
    }

    fun notifyGatewayUpdate(context: Context?, info: ConfigNotifyRequest, callback: (String?) -> Unit) {
        callback(null)
    }

    companion object {
        val instance = CallbackRouter()
    }
}
