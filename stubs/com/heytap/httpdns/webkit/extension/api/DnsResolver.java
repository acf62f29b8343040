package com.heytap.httpdns.webkit.extension.api;

import java.util.List;

// Stand-in for the web-view http-dns extension's resolver interface: the addresses of a host.
public interface DnsResolver {
    List<DnsInfo> resolve(String host);
}
