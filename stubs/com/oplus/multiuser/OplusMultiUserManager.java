// Stand-in for the vendor framework's multi-user service (com.oplus.multiuser.OplusMultiUserManager):
// the user ids of the multi-system (parallel system) users are kept here.
package com.oplus.multiuser;

import java.util.HashSet;
import java.util.Set;

public class OplusMultiUserManager {
    private static final OplusMultiUserManager INSTANCE = new OplusMultiUserManager();
    private final Set<Integer> mMultiSystemUsers = new HashSet<>();

    public static OplusMultiUserManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setMultiSystemUserId(int userId, boolean multiSystem) {
        if (multiSystem) mMultiSystemUsers.add(userId); else mMultiSystemUsers.remove(userId);
    }

    public synchronized boolean isMultiSystemUserId(int userId) {
        return mMultiSystemUsers.contains(userId);
    }
}
