package com.heytap.msp;

// Stand-in for the service SDK's IPC answer envelope: a code and the answer as JSON.
public class KeyFilter {
    private final int code;
    private final String data;

    public KeyFilter(int code, String data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "KeyFilter{code=" + code + ", data=" + data + "}";
    }
}
