// Stand-in for the config kit's IPC messages (one-segment package "ipc"): the kit's answer with its
// configs, and the notice of a new product version.
package ipc

class ConfigIpcResponse(
    val productId: String?,
    val productMaxVersion: Int?,
    val configDatas: List<ConfigItem>?
) {
    class ConfigItem(
        val configCode: String,
        val configType: Int,
        val configVersion: Int,
        val configFlag: Int,
        val configPath: String?,
        val data: String?
    )
}

class ConfigNotifyRequest {
    var productId: String? = null
    var productMaxVersion: Int = 0
    val extraParams: MutableMap<String, String> = LinkedHashMap()

    override fun toString() = "ConfigNotifyRequest(productId=$productId, productMaxVersion=$productMaxVersion)"
}
