// Stand-in for the vendor IPC framework's response (com.oplus.epona, shrunk name f_2):
// f() = successful, e() = message.
package com.oplus.epona;

public final class f_2 {
    private final boolean mSuccess;
    private final String mMessage;

    f_2(boolean success, String message) {
        mSuccess = success;
        mMessage = message;
    }

    public boolean f() {
        return mSuccess;
    }

    public String e() {
        return mMessage;
    }
}
