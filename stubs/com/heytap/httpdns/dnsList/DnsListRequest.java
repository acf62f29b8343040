package com.heytap.httpdns.dnsList;

// Stand-in for the http-dns SDK's lookup request: the host to resolve and the cache key of the
// answer (the host itself).
public class DnsListRequest {
    public final String host;
    public final String key;

    public DnsListRequest(String host) {
        this.host = host;
        this.key = host;
    }

}
