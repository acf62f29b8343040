package com.oplus.aiunit.core;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the AI unit SDK's MessagePackage: named values the service sends to a messenger.
public class MessagePackage {
    private final Map<String, Object> params = new HashMap<>();

    public void setParam(String key, Object value) {
        params.put(key, value);
    }

    public Object getParam(String key) {
        return params.get(key);
    }
}
