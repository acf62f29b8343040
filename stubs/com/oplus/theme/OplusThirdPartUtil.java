// Stand-in for the vendor theme engine's com.oplus.theme.OplusThirdPartUtil: whether the system
// default theme is in use; the host sets the applied theme with setThirdPartTheme.
package com.oplus.theme;

import android.content.res.Configuration;

public final class OplusThirdPartUtil {
    private static volatile boolean sThirdPartTheme;

    private OplusThirdPartUtil() {
    }

    public static void setThirdPartTheme(boolean thirdPart) {
        sThirdPartTheme = thirdPart;
    }

    public static boolean getDefaultTheme(Configuration configuration) {
        return !sThirdPartTheme;
    }
}
