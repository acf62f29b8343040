package com.oplus.aiunit.core;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the AI unit SDK's ParamPackage: named values handed to a process callback.
public class ParamPackage {
    private final Map<String, Object> params = new HashMap<>();

    public void setParam(String key, Object value) {
        params.put(key, value);
    }

    public Object getParam(String key) {
        return params.get(key);
    }
}
