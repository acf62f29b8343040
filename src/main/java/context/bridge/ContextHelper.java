/*
 * Starts activities by whichever route the current platform level allows, and when the class loads
 * it picks a service name and two flag values for that level. The static block tests the ApiLevel
 * checks in a fixed order (modern, color inner, legacy), and only the first match sets the fields.
 * startActivity works only where Epona is supported. startActivityAsUser also accepts Epona, and
 * otherwise falls back to ContextWrapper and then to the platform Context call.
 */
package context.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.epona.Request;
import com.oplus.epona.c_2;
import com.oplus.epona.f_2;
import v7.ApiLevel;

@SuppressLint({"NewApi"})
public class ContextHelper {
    public static int flagFirst;
    public static int flagSecond;
    public static String serviceName;

    static {
        try {
            if (ApiLevel.isModernLevel()) {
                serviceName = "statusbar";
                flagFirst = 33554432;
                flagSecond = 67108864;
            } else {
                if (ApiLevel.isColorInnerLevel()) {
                    // ContextWrapperHelper.getServiceName returns "statusbar", so this branch ends
                    // with the same name as the modern branch.
                    serviceName = (String) getServiceObject();
                    flagFirst = 33554432;
                    flagSecond = 67108864;
                } else if (ApiLevel.isLegacyLevel()) {
                    // Legacy levels set only the name, so both flags keep their default of 0.
                    serviceName = "statusbar";
                } else {
                    throw new UnSupportedApiVersionException();
                }
            }
        } catch (Throwable e) {
            // Catching Throwable keeps class loading from failing. If the level is unsupported or
            // a check throws, any field not yet set stays null or 0.
            Log.e("ContextNative", e.toString());
        }
    }

    public static Object getServiceObject() {
        return ContextWrapperHelper.getServiceName();
    }

    public static void startActivity(Intent intent) throws UnSupportedApiVersionException {
        if (ApiLevel.isEponaSupported()) {
            f_2 response = c_2.n(
                new Request.b_2()
                    .c("android.content.Context")
                    .b("startActivity")
                    .h("intent", intent)
                    .a()
            ).a();
            // A response whose f() is false is only logged with its e() text, so the method
            // returns normally either way.
            if (!response.f()) {
                Log.e("ContextNative", response.e());
            }
        } else {
            throw new UnSupportedApiVersionException();
        }
    }

    public static void startActivityAsUser(Intent intent, Bundle bundle, UserHandle userHandle) throws UnSupportedApiVersionException {
        if (ApiLevel.isEponaSupported()) {
            // The result of this call is not checked, unlike in startActivity, so a failure here
            // goes unreported.
            c_2.n(
                new Request.b_2()
                    .c("android.content.Context")
                    .b("startActivityAsUser")
                    .h("Intent", intent)
                    .d("Bundle", bundle)
                    .h("UserHandle", userHandle)
                    .a()
            ).a();
        } else if (ApiLevel.isColorInnerLevel()) {
            // Both fallback branches take their Context from c_2.g().
            startActivityAsUserViaWrapper(c_2.g(), intent, bundle, userHandle);
        } else if (ApiLevel.isAtLeastL()) {
            c_2.g().startActivityAsUser(intent, bundle, userHandle);
        } else {
            // This throw is reached only when none of the three checks matches. On a level where
            // several checks hold, the earlier check in this chain decides the path.
            throw new UnSupportedApiVersionException("Not supported before L");
        }
    }

    public static void startActivityAsUserViaWrapper(Context context, Intent intent, Bundle bundle, UserHandle userHandle) {
        ContextWrapperHelper.startActivityAsUser(context, intent, bundle, userHandle);
    }
}
