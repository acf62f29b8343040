package bc;

import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

// Stand-in for the COUI kit's icon check: a() tells whether a drawable is an adaptive icon.
public class c_2 {
    public static boolean a(Drawable drawable) {
        return drawable instanceof AdaptiveIconDrawable;
    }
}
