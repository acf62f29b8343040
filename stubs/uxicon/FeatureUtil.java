// Stand-in for the vendor theme engine's themed-icon lookup (imported as uxicon.FeatureUtil):
// with no theme installed the icon is returned as it is.
package uxicon;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public final class FeatureUtil {
    private FeatureUtil() {
    }

    public static Drawable getThemedIcon(PackageManager pm, String pkg, Drawable icon, boolean isThirdPart) {
        return icon;
    }
}
