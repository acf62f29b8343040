/*
 * Thin static wrappers: getServiceName always returns the fixed string "statusbar", and
 * startActivityAsUser passes its four arguments unchanged to ContextWrapper.
 */
package context.bridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

import com.calvofen.inner.content.ContextWrapper;

public class ContextWrapperHelper {
    public static Object getServiceName() {
        return "statusbar";
    }

    public static void startActivityAsUser(Context context, Intent intent, Bundle bundle, UserHandle userHandle) {
        ContextWrapper.startActivityAsUser(context, intent, bundle, userHandle);
    }
}
