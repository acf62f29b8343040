/*
 * Turns an HTTP DNS lookup through HeyCenter into a flat list of DnsInfo entries. resolve wraps
 * the host in a DnsListRequest and hands it to lookup, which expands every returned IpInfo into
 * one entry per resolved address.
 */
package com.heytap.httpdns.webkit.extension.api

import com.heytap.common.util.IpUtil
import com.heytap.httpdns.dnsList.DnsListRequest
import com.heytap.nearx.taphttp.core.HeyCenter
import java.net.InetAddress
import okhttp3.httpdns.IpInfo

class DnsImpl(private val heyCenter: HeyCenter) : DnsResolver {

    private val logger by lazy { heyCenter.logger }

    override fun resolve(host: String): List<DnsInfo> = lookup(DnsListRequest(host))

    fun lookup(request: DnsListRequest): List<DnsInfo> {
        val dns: List<IpInfo>? = heyCenter.lookupWithFallback(
                request.host,
                request.key
        ) {
            logger.log("DnsNearX", "fall back to local dns")
            emptyList()
        }

        // Null and empty lookups both return an empty list.
        return if (dns.isNullOrEmpty()) {
            logger.log("DnsNearX", "http dns lookup is empty")
            emptyList()
        } else {
            logger.log("DnsNearX", "http dns lookup size: ${dns.size}")
            val result = mutableListOf<DnsInfo>()
            dns.forEach {
                // the ttl is only kept when the entry carries a literal ip
                val ttl = if (IpUtil.isIp(it.ip)) it.ttl else 0L
                // A null address list or null hostAddress adds nothing; two addresses give two
                // entries sharing ttl, weight and port.
                it.inetAddressList?.forEach { address: InetAddress ->
                    address.hostAddress?.let { ip ->
                        result.add(DnsInfo(ip, ttl, it.weight, it.port))
                    }
                }
            }
            result
        }
    }

    companion object {

    }
}
