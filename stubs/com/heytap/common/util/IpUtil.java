package com.heytap.common.util;

import java.util.regex.Pattern;

// Stand-in for the network SDK's IpUtil: tells a literal IPv4 or IPv6 address from a host name.
public class IpUtil {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static boolean isIp(String address) {
        if (address == null || address.isEmpty()) {
            return false;
        }
        return IPV4.matcher(address).matches() || (address.contains(":") && address.matches("^[0-9a-fA-F:.]+$"));
    }
}
