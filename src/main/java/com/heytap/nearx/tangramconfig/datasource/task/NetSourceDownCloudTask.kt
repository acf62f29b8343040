/*
 * Downloads a config item's file over HTTP, checks the signed header at its start and keeps the
 * bytes after the key as a temp_config file. run() passes the path from downloadFile into
 * verifyDownloadedFile, then wraps the flag and path, with a ConfigData copied from the item, into
 * a SourceDownloadResult. load() instead calls execute() on a lazily built NetSourceDownCloudLogic
 * that wraps this task. Download and check failures are recorded on the optional TaskStat and come
 * back as a false flag with a null path, with steps 0 and 1 marking the download and the check.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.OkioFiles
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.net.CloudRequest
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.stat.TaskStat
import g5.FeatureUtil
import logic.ConfigLogic
import java.io.File
import java.io.IOException

class NetSourceDownCloudTask(
        private val dirConfig: DirConfig,
        private val client: ICloudHttpClient,
        private val taskStat: TaskStat?,
        private val configItem: UpdateConfigItem,
        private val publicKey: String,
        private val timeout: Int
) : ConfigLogic<UpdateConfigItem, SourceDownloadResult> {

    /**
     * Built on the first load() or getLogic() call and shared after that.
     */
    private val logic = lazy { NetSourceDownCloudLogic(this) }

    override fun run(): SourceDownloadResult {
        // 返回两个参数：
        // 1. 校验是否成功，且文件正确
        // 2. 文件本地路径
        val verifyDownloadedFile = downloadFile().verifyDownloadedFile()
        val result = verifyDownloadedFile.first
        val filePath = verifyDownloadedFile.second
        // config_code, type, version and config_version must be non-null here, or !! throws even
        // when the download already failed.
        val data = ConfigData(
                configItem.config_code!!, configItem.type!!, configItem.version!!,
                configItem.config_version!!, configItem.content?.toString() ?: ""
        )
        return SourceDownloadResult(result, filePath, data)
    }

    fun configCode(): String = configItem.config_code.toString()

    @Throws(IOException::class)
    fun load(): SourceDownloadResult {
        return logic.value.execute()
    }

    fun getLogic() = logic.value

    /**
     * A null receiver, meaning no download, gives (false, null) with no step recorded.
     */
    fun String?.verifyDownloadedFile(): Pair<Boolean, String?> {
        return try {
            this?.let {
                taskStat?.recordStep(1)
                val source = OkioFiles.bufferSource(OkioFiles.source(File(it)))
                val signVersion = source.readShort()
                val useWeakSign = source.readShort()
                val signLength = source.readInt()
                val signHeader = source.readShort()
                source.readByteArray(signHeader.toLong())// Skip
                val preloadVersion = source.readInt()
                val pubKeyLength = source.readByte()
                // The key length is what signLength leaves after the signHeader field, the skipped
                // header and the int and byte read after it: signLength 300 and signHeader 10 give
                // 300 - 2 - 10 - 5 = 283 bytes, and every byte after the key becomes signBytes.
                val pubKey = source.readByteArray((signLength - 2 - signHeader - 5).toLong())
                val signBytes = source.readByteArray()
                source.close()
                if (!FeatureUtil.Holder.verifier.verify(signBytes, pubKey, publicKey)) {
                    // On a failed signature the downloaded file is left in place.
                    taskStat?.recordStep(-101)
                    taskStat?.recordError(IllegalArgumentException("配置项文件头部签名校验失败....请检查下载配置项文件是否正常"))
                    return Pair(false, null)
                }
                // The kept file is named by preloadVersion from the header, not by the item's
                // version used for the download path, and holds only signBytes.
                val filePath = dirConfig.filePath(configCode(), preloadVersion, fileName = "temp_config")
                val tmpSink = OkioFiles.bufferSink(OkioFiles.sink(File(filePath)))
                tmpSink.write(signBytes)
                tmpSink.flush()
                tmpSink.close()
                File(it).delete()
                Pair(true, filePath)
            } ?: Pair(false, null)
        } catch (e: Exception) {
            // Any exception, such as one from a file shorter than the header, is recorded and
            // reported as (false, null).
            taskStat?.recordError(e)
            return Pair(false, null)
        }
    }

    fun downloadFile(): String? {
        try {
            configItem.url?.let {
                taskStat?.recordStep(0)
                // Connect timeout is fixed at 10 s and the read timeout is capped at 30 s: timeout
                // 45000 gives 30000, while 5000 stays 5000.
                val response = CloudRequest.Builder()
                        .url(it)
                        .timeout(
                                connectTimeout = 1000 * 10,
                                readTimeout = if (timeout > 1000 * 30) 1000 * 30 else timeout,
                                writeTimeout = -1
                        )
                        .build()
                // A successful response is written to temp_file under config_code and version; a
                // null body still leaves an empty file whose path is returned, so the later header
                // read fails.
                client.sendRequest(response).also { result ->
                    if (result.isSuccess()) {
                        //真实的配置项数据
                        val filePath = dirConfig.filePath(configItem.config_code!!, configItem.version!!, fileName = "temp_file")
                        val file = File(filePath)
                        val temsInputSource = OkioFiles.bufferSink(OkioFiles.sink(file))
                        result.body()?.let { body -> temsInputSource.write(body) }
                        temsInputSource.flush()
                        temsInputSource.close()
                        return filePath
                    }
                }
            }
        } catch (e: Exception) {
            taskStat?.recordError(e)
        }
        // Reached when url is null, the response is not a success, or an exception was recorded.
        return null
    }

    companion object {

    }
}
