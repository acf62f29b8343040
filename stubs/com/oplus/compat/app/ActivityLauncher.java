// Stand-in for the vendor compat library's activity launcher (com.oplus.compat.app.ActivityLauncher):
// starts the intent from the application context as a new task; a failure comes back as CompatException.
package com.oplus.compat.app;

import android.content.Intent;

import com.oplus.compat.support.exception.CompatException;
import com.oplus.epona.c_2;

public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void startActivity(Intent intent) throws CompatException {
        if (c_2.g() == null) {
            throw new CompatException("no context");
        }
        try {
            c_2.g().startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (RuntimeException e) {
            throw new CompatException(e);
        }
    }
}
