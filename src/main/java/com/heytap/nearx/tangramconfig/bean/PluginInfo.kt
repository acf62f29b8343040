/*
 * Holds a plugin record (name, md5, size and path) as a protobuf-style message, along with any
 * unknown fields read from the wire. The companion ADAPTER maps tags 1 to 4 onto these fields. Its
 * k sums the encoded sizes, f writes the fields in tag order and then the unknown bytes, and c
 * rebuilds an instance from a reader. Equality compares the four fields and the unknown fields.
 * The hash covers only the four fields and is cached once computed.
 */
package com.heytap.nearx.tangramconfig.bean

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.b_2
import com.heytap.nearx.protobuff.wire.c_2
import okio.ByteString

class PluginInfo(
        val pluginName: String? = null,
        val md5: String? = null,
        val size: Long? = null,
        val path: String? = null,
        unknownFields: ByteString = ByteString.EMPTY) :
        Message<PluginInfo, Nothing>(ADAPTER, unknownFields) {

    companion object {
        @JvmField val ADAPTER: ProtoAdapter<PluginInfo> = object : ProtoAdapter<PluginInfo>(FieldEncoding.LENGTH_DELIMITED,
                javaClass) {
            // The total is each tagged field's encoded size plus the raw unknown-field bytes,
            // which matches exactly what f writes.
            override fun k(value: PluginInfo): Int {
                return ProtoAdapter.q.l(1, value.pluginName) +
                        ProtoAdapter.q.l(2, value.md5) +
                        ProtoAdapter.k.l(3, value.size) +
                        ProtoAdapter.q.l(4, value.path) + value.unknownFields().size
            }

            override fun f(writer: c_2, value: PluginInfo) {
                ProtoAdapter.q.j(writer, 1, value.pluginName)
                ProtoAdapter.q.j(writer, 2, value.md5)
                ProtoAdapter.k.j(writer, 3, value.size)
                ProtoAdapter.q.j(writer, 4, value.path)
                writer.k(value.unknownFields())
            }

            override fun c(reader: b_2): PluginInfo {
                var pluginName: String? = null
                var md5: String? = null
                var size: Long? = null
                var path: String? = null
                // Each tag read sets its field, and a repeated tag overwrites the earlier value.
                // Any other tag is kept through readUnknownField, and forEachTag returns those
                // bytes for the new instance.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> pluginName = q.c(reader)
                        2 -> md5 = q.c(reader)
                        3 -> size = k.c(reader)
                        4 -> path = q.c(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return PluginInfo(pluginName, md5, size, path, unknownFields)
            }
        }
    }

    /**
     * The builder type parameter is Nothing, so every call throws; copy is the way to get a
     * changed instance.
     */
    override fun newBuilder(): Nothing {
        throw AssertionError()
    }

    fun copy(pluginName: String? = this.pluginName, md5: String? = this.md5, size: Long? = this.size, path: String? = this.path, unknownFields: ByteString = this.unknownFields()): PluginInfo = PluginInfo(pluginName, md5, size, path, unknownFields)

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is PluginInfo) return false
        return unknownFields() == other.unknownFields()
                && pluginName == other.pluginName
                && md5 == other.md5
                && size == other.size
                && path == other.path
    }

    override fun hashCode(): Int {
        // A stored 0 means the hash is not yet computed, so a hash that itself works out to 0 is
        // recomputed on every call.
        var result = hashCode
        if (result == 0) {
            result = pluginName?.hashCode() ?: 0
            result = result * 37 + (md5?.hashCode() ?: 0)
            result = result * 37 + (size?.hashCode() ?: 0)
            result = result * 37 + (path?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String {
        val result = mutableListOf<String>()
        // Null fields are left out, so an instance with only size 5 prints PluginInfo{size=5}.
        if (pluginName != null) result += """pluginName=$pluginName"""
        if (md5 != null) result += """md5=$md5"""
        if (size != null) result += """size=$size"""
        if (path != null) result += """path=$path"""
        return result.joinToString(prefix = "PluginInfo{", separator = ", ", postfix = "}")
    }
}
