package com.heytap.nearx.tangramconfig.net;

import java.util.Map;

// Stand-in for the config SDK's http answer: status, message, headers and body.
public class CloudResponse {
    private final int code;
    private final String message;
    private final Map<String, String> headers;
    private final byte[] body;

    public CloudResponse(int code, String message, Map<String, String> headers, byte[] body) {
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public byte[] body() {
        return body;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }

    /** The server refused on purpose (too many requests): not an error to back off from. */
    public boolean isBlocked() {
        return code == 429;
    }
}
