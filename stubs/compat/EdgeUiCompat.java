package compat;

import android.os.SystemProperties;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

// Stand-in for the vendor edge-UI compat calls: material blur is supported only where the vendor
// blur property says so, and the shadow style set on a view is kept
// with the view.
public class EdgeUiCompat {
    private static final Map<View, Integer> SHADOW_STYLES = new WeakHashMap<>();

    public static boolean isSupportMaterialBlur() {
        return SystemProperties.getBoolean("persist.sys.material_blur.support", false);
    }

    public static synchronized void setShadowStyle(View view, int style) {
        SHADOW_STYLES.put(view, style);
    }
}
