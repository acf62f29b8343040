package com.oplus.aiunit.core.protocol.common;

// Stand-in for the AI unit SDK's error codes (only the one the clients return).
public enum ErrorCode {
    kErrorNone(0);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
