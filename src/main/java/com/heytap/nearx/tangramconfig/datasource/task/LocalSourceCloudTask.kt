/*
 * Unpacks a locally bundled config package from a stream, checks its signature and writes its
 * payload to a temp file. run delegates to parseConfigStream. A returned trace becomes a
 * successful SourceDownloadResult with config_version 0 and no content, and null becomes a failed
 * result with an empty path. On success parseConfigStream also sets a config flag for the name and
 * version, so a later run rejects the same package.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.OkioFiles
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import security.Signatures
import java.io.File
import java.io.InputStream
import logic.ConfigLogic

class LocalSourceCloudTask(
    val dirConfig: DirConfig,
    val inputStream: InputStream,
    val publicKey: String,
    val newTrace: (String) -> ConfigTrace
) : ConfigLogic<InputStream?, SourceDownloadResult> {

    override fun run(): SourceDownloadResult {
        val config = parseConfigStream(inputStream)
        return if (config == null) {
            SourceDownloadResult(false, "", null)
        } else {
            SourceDownloadResult(
                true,
                config.path,
                ConfigData(
                    config.name, config.type, config.version, 0, null
                )
            )
        }
    }

    private var configName = ""

    private val logicLazy = lazy { LocalSourceCloudLogic(this) }

    fun getLogicResult(): SourceDownloadResult {
        return getLogic().execute()
    }

    fun getLogic(): LocalSourceCloudLogic {
        return logicLazy.value
    }

    /**
     * Accepts only a bare file name: not . or .., no NUL character and no directory part; for
     * example "a/b" fails because File("a/b").name is "b".
     */
    private fun isSingleFileName(name: String): Boolean {
        return name != "." && name != ".." &&
            name.indexOf('\u0000') < 0 && File(name).name == name
    }

    // 解析压缩包
    fun parseConfigStream(stream: InputStream?): ConfigTrace? {
        if (stream == null) return null
        try {
            val bufferSource = OkioFiles.bufferedSource(OkioFiles.streamSource(stream))
            // 跳过两个头部字段
            bufferSource.readShort()
            bufferSource.readShort()
            val totalLen = bufferSource.readInt()
            val nameLen = bufferSource.readShort()
            val name = bufferSource.readByteArray(nameLen.toLong())
            val version = bufferSource.readInt()
            val type = bufferSource.readByte()
            // Signature length is totalLen minus the 2-byte name length, the name, the 4-byte
            // version and the 1-byte type; for example, totalLen 100 with nameLen 10 gives 83
            // bytes.
            val signatureLen = totalLen - 2 - nameLen - 5
            val signature = bufferSource.readByteArray(signatureLen.toLong())
            // All bytes after the signature are the payload.
            val result = bufferSource.readByteArray()
            bufferSource.close()
            configName = String(name)
            if (!isSingleFileName(configName)) {
                return null
            }
            if (dirConfig.hasConfigFlag(configName, version)) {
                return null
            }

            // 校验是否已是最新版本
            val maxVersion = dirConfig.getMaxVersion(configName)
            val maxPath =
                dirConfig.buildPath(configName, maxVersion, type.toInt())
            // When an equal or newer version already exists on disk, a trace is updated to point
            // at it but null is returned, so run reports failure.
            if (maxVersion >= version && File(maxPath).exists()) {
                val config = newTrace(configName)
                config.type = type.toInt()
                config.version = maxVersion
                config.path = maxPath
                return null
            }

            // The payload is checked against the signature with the task's public key, and nothing
            // is written unless the check passes.
            val checkError = Signatures.Verifier.verify(result, signature, publicKey)
            if (!checkError) {
                return null
            }
            val path = dirConfig.buildPath(
                configName, version, tempName = "temp_config"
            )
            val outputSink = OkioFiles.bufferedSink(OkioFiles.fileSink(File(path)))
            outputSink.write(result)
            outputSink.flush()
            outputSink.close()

            val config = newTrace(configName)
            config.type = type.toInt()
            config.version = version
            config.path = path
            config.dirConfig.setConfigFlag(config.name, version)
            return config
        } catch (e: Exception) {

        } finally {
            // The caller's stream is closed on every path, including early returns and swallowed
            // exceptions, which also end in null.
            stream.close()
        }
        return null
    }
}
