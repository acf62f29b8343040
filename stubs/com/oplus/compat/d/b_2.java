// Stand-in for the vendor compat library's user-handle bridge (com.oplus.compat.d, shrunk name b_2):
// a() = the current user id, f = the system (owner) user id.
package com.oplus.compat.d;

import android.os.UserHandle;

public final class b_2 {
    public static final int f = UserHandle.USER_SYSTEM;

    private b_2() {
    }

    public static int a() {
        return UserHandle.myUserId();
    }
}
