package compat;

import android.app.ActivityManager;
import android.os.UserHandle;

// Stand-in for the vendor compat library's UserHandleCompat: user handles and ids through the
// platform's (hidden) UserHandle and ActivityManager calls.
public class UserHandleCompat {
    public static final int USER_SYSTEM = UserHandle.USER_SYSTEM;

    public static UserHandle of(int userId) {
        return UserHandle.of(userId);
    }

    public static UserHandle fromUserId(int userId) {
        return UserHandle.of(userId);
    }

    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }

    public static int getUserId(int uid) {
        return UserHandle.getUserId(uid);
    }

    public static int myUserId() {
        return UserHandle.myUserId();
    }

    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }
}
