package com.heytap.msp.sdk.common.utils;

import com.heytap.msp.bean.Request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the service SDK's request path record: when a request starts (flag 1) its start
// time is kept, and it is dropped again once it completes (flag 3) and has been read.
public class KeyPath {
    private final Map<String, KeyPathInfo> infoCache = new ConcurrentHashMap<>();

    public void onKeyPath(int flag, Request request, Object... args) {
        if (flag == 1) {
            KeyPathInfo info = new KeyPathInfo();
            info.reqStartTime = System.currentTimeMillis();
            infoCache.put(request.getRequestId(), info);
        }
    }

    public Map<String, KeyPathInfo> getInfoCache() {
        return infoCache;
    }

    public static class KeyPathInfo {
        public long reqStartTime;
    }
}
