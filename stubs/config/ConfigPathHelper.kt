// Stand-in for the config SDK's path helper (one-segment package "config"): the file path of a
// config version of a data kind; buildPath and filePath take the kind and a temp-file suffix as
// named defaults.
package config

interface ConfigPathHelper {
    fun getConfigFilePath(configId: String, configVersion: Int, dataSource: Int, endfix: String = ""): String

    fun buildPath(configId: String, version: Int, type: Int = -1, tempName: String = ""): String =
        getConfigFilePath(configId, version, type, tempName)

    fun filePath(configId: String, version: Int, type: Int = -1, fileName: String = ""): String =
        getConfigFilePath(configId, version, type, fileName)

    companion object {
        fun buildPath(dir: ConfigPathHelper, configId: String, version: Int, type: Int = -1, tag: String = ""): String =
            dir.getConfigFilePath(configId, version, type, tag)
    }
}
