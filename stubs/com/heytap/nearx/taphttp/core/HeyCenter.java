package com.heytap.nearx.taphttp.core;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;
import okhttp3.httpdns.IpInfo;

// Stand-in for the vendor network centre (HeyCenter): a logger and an http-dns lookup. There is no
// http-dns server here, so a lookup resolves the host with the system resolver, keeps the answer
// per key, and uses the caller's fallback when the host cannot be resolved.
public class HeyCenter {
    private static final long DEFAULT_TTL = 60L;

    private final Logger logger = new Logger();
    private final ConcurrentHashMap<String, List<IpInfo>> answers = new ConcurrentHashMap<>();

    public Logger getLogger() {
        return logger;
    }

    public List<IpInfo> lookupWithFallback(String host, String key, Function0<List<IpInfo>> fallback) {
        List<IpInfo> cached = answers.get(key);
        if (cached != null) {
            return cached;
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            List<IpInfo> result = new ArrayList<>();
            for (InetAddress address : addresses) {
                result.add(new IpInfo(address.getHostAddress(), DEFAULT_TTL, 1, 0, Arrays.asList(address)));
            }
            answers.put(key, result);
            return result;
        } catch (UnknownHostException e) {
            return fallback.invoke();
        }
    }

    public static class Logger {
        public void log(String tag, String msg) {
            Log.d(tag, msg);
        }
    }
}
