// Stand-in for the config SDK's okio helpers (OkioFiles): sources and sinks over files, streams and
// bytes, and their buffered forms.
package com.heytap.nearx.tangramconfig.bean

import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.ByteString
import okio.ByteString.Companion.toByteString
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.InputStream

object OkioFiles {
    fun fileSink(file: File): Sink {
        file.parentFile?.mkdirs()
        return file.sink()
    }

    fun sink(file: File): Sink = fileSink(file)
    fun fileSource(file: File): Source = file.source()
    fun source(file: File): Source = file.source()
    fun source(bytes: ByteArray): BufferedSource = Buffer().write(bytes)
    fun streamSource(stream: InputStream): Source = stream.source()
    fun bufferedSink(sink: Sink): BufferedSink = sink.buffer()
    fun bufferSink(sink: Sink): BufferedSink = sink.buffer()
    fun bufferedSource(source: Source): BufferedSource = source.buffer()
    fun bufferSource(source: Source): BufferedSource = source.buffer()
    fun bufferedFileSource(source: Source): BufferedSource = source.buffer()
    fun wrapSource(source: Source): BufferedSource = source.buffer()
    fun byteString(bytes: ByteArray): ByteString = bytes.toByteString()
}
