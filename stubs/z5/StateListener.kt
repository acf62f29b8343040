// Stand-in for the config SDK's config state listener (one-segment package "z5").
package z5

import com.heytap.nearx.tangramconfig.bean.ConfigData

interface StateListener {
    fun onConfigFailed(type: Int, configId: String, code: Int, throwable: Throwable)
    fun onConfigLoading(type: Int, configId: String, version: Int)
    fun onConfigChecking(configId: String)
    fun onHostUnavailable(networkType: String)
    fun onConfigDeleted(type: Int, configId: String, version: Int, path: String)
    fun onConfigFileDeleted(configData: ConfigData, path: String)
}
