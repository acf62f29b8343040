package com.heytap.msp.sdk.base.common.util;

import com.google.gson.Gson;

// Stand-in for the service SDK's JSON helper (Gson); bad or empty text gives null.
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
