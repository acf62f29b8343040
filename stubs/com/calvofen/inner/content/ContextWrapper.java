// Stand-in for the vendor inner context wrapper (com.calvofen.inner.content.ContextWrapper).
package com.calvofen.inner.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

public final class ContextWrapper {
    private ContextWrapper() {
    }

    public static void startActivityAsUser(Context context, Intent intent, Bundle options, UserHandle user) {
        context.startActivityAsUser(intent, options, user);
    }
}
