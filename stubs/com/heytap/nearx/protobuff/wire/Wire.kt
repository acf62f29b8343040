// Stand-in for the vendor fork of the Wire protobuf runtime (com.heytap.nearx.protobuff.wire,
// shrunk names): messages, adapters, the field reader (b_2) and writer (c_2). Strings and 64-bit
// integers are encoded as protobuf fields; message adapters that the config beans need are JSON
// adapters over the same reader and writer.
package com.heytap.nearx.protobuff.wire

import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import okio.Buffer
import okio.BufferedSource
import okio.ByteString
import okio.ByteString.Companion.decodeBase64

enum class FieldEncoding(val value: Int) {
    VARINT(0),
    FIXED64(1),
    LENGTH_DELIMITED(2),
    FIXED32(5)
}

/** Writes protobuf fields into a buffer. */
class c_2(val sink: Buffer) {
    fun writeTag(tag: Int, encoding: FieldEncoding) = writeVarint64(((tag shl 3) or encoding.value).toLong())

    fun writeVarint64(v: Long) {
        var value = v
        while (value and 0x7fL.inv() != 0L) {
            sink.writeByte(((value and 0x7f) or 0x80).toInt())
            value = value ushr 7
        }
        sink.writeByte(value.toInt())
    }

    /** Writes raw bytes (the unknown fields of a message). */
    fun k(bytes: ByteString) {
        sink.write(bytes)
    }
}

/** Reads protobuf fields from a source. */
class b_2(val source: BufferedSource) {
    private var pendingEncoding = FieldEncoding.VARINT
    private val unknown = Buffer()
    private var limit = Long.MAX_VALUE
    private var read = 0L

    fun readVarint64(): Long {
        var shift = 0
        var result = 0L
        while (shift < 64) {
            val b = source.readByte().toInt()
            read++
            result = result or ((b and 0x7f).toLong() shl shift)
            if (b and 0x80 == 0) return result
            shift += 7
        }
        throw IllegalStateException("malformed varint")
    }

    fun readBytes(): ByteString {
        val length = readVarint64()
        read += length
        return source.readByteString(length)
    }

    /** Reads every field, handing its tag to [block]; gives back the bytes of unknown fields. */
    fun forEachTag(block: (Int) -> Any?): ByteString {
        while (read < limit && !source.exhausted()) {
            val key = readVarint64().toInt()
            pendingEncoding = FieldEncoding.values().first { it.value == key and 7 }
            block(key ushr 3)
        }
        return unknown.readByteString()
    }

    fun readUnknownField(tag: Int) {
        val writer = c_2(unknown)
        writer.writeTag(tag, pendingEncoding)
        when (pendingEncoding) {
            FieldEncoding.VARINT -> writer.writeVarint64(readVarint64())
            FieldEncoding.LENGTH_DELIMITED -> {
                val bytes = readBytes()
                writer.writeVarint64(bytes.size.toLong())
                unknown.write(bytes)
            }
            FieldEncoding.FIXED64 -> { unknown.write(source.readByteString(8)); read += 8 }
            FieldEncoding.FIXED32 -> { unknown.write(source.readByteString(4)); read += 4 }
        }
    }
}

abstract class ProtoAdapter<E>(val fieldEncoding: FieldEncoding, val javaType: Class<*>?) {
    /** Encoded size of [value]. */
    abstract fun k(value: E): Int

    /** Writes [value]. */
    abstract fun f(writer: c_2, value: E)

    /** Reads a value. */
    abstract fun c(reader: b_2): E

    /** Encoded size of [value] as field [tag]; nothing for null. */
    fun l(tag: Int, value: E?): Int {
        if (value == null) return 0
        val buffer = Buffer()
        j(c_2(buffer), tag, value)
        return buffer.size.toInt()
    }

    /** Writes [value] as field [tag]; nothing for null. */
    fun j(writer: c_2, tag: Int, value: E?) {
        if (value == null) return
        writer.writeTag(tag, fieldEncoding)
        if (fieldEncoding == FieldEncoding.LENGTH_DELIMITED) {
            writer.writeVarint64(k(value).toLong())
        }
        f(writer, value)
    }

    fun encode(value: E): ByteArray {
        val buffer = Buffer()
        f(c_2(buffer), value)
        return buffer.readByteArray()
    }

    fun decode(bytes: ByteArray): E = c(b_2(Buffer().write(bytes)))

    fun decode(source: BufferedSource): E = c(b_2(source))

    /** Same as decode(bytes). */
    fun e(bytes: ByteArray): E = decode(bytes)

    companion object {
        /** protobuf string */
        @JvmField
        val q: ProtoAdapter<String> = object : ProtoAdapter<String>(FieldEncoding.LENGTH_DELIMITED, String::class.java) {
            override fun k(value: String): Int = value.toByteArray(Charsets.UTF_8).size
            override fun f(writer: c_2, value: String) {
                writer.sink.writeUtf8(value)
            }
            override fun c(reader: b_2): String = reader.readBytes().utf8()
        }

        /** protobuf int64 */
        @JvmField
        val k: ProtoAdapter<Long> = object : ProtoAdapter<Long>(FieldEncoding.VARINT, Long::class.java) {
            override fun k(value: Long): Int {
                val buffer = Buffer()
                c_2(buffer).writeVarint64(value)
                return buffer.size.toInt()
            }
            override fun f(writer: c_2, value: Long) = writer.writeVarint64(value)
            override fun c(reader: b_2): Long = reader.readVarint64()
        }

        private val gson = GsonBuilder()
            .registerTypeAdapter(ByteString::class.java, object : TypeAdapter<ByteString?>() {
                override fun write(out: JsonWriter, value: ByteString?) {
                    if (value == null) out.nullValue() else out.value(value.base64())
                }
                override fun read(reader: JsonReader): ByteString? {
                    if (reader.peek() == com.google.gson.stream.JsonToken.NULL) {
                        reader.nextNull()
                        return null
                    }
                    return reader.nextString().decodeBase64()
                }
            })
            .create()

        /** An adapter that carries a whole message of [type] as JSON text. */
        fun <T> json(type: Class<T>): ProtoAdapter<T> = object : ProtoAdapter<T>(FieldEncoding.LENGTH_DELIMITED, type) {
            override fun k(value: T): Int = gson.toJson(value).toByteArray(Charsets.UTF_8).size
            override fun f(writer: c_2, value: T) {
                writer.sink.writeUtf8(gson.toJson(value))
            }
            override fun c(reader: b_2): T = gson.fromJson(reader.source.readUtf8(), type)
        }
    }
}

abstract class Message<M : Message<M, B>, B>(
    @Transient val adapter: ProtoAdapter<M>,
    @Transient private val unknownFields: ByteString
) {
    @Transient
    protected var hashCode = 0

    fun unknownFields(): ByteString = unknownFields

    abstract fun newBuilder(): B
}
