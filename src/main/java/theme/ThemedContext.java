/*
 * Adds no behavior of its own: the constructor hands the base context and theme resource to
 * ContextThemeWrapper.
 */
package theme;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * A context that wraps a base context with a theme, as the dialog and UI contexts need.
 */
public class ThemedContext extends ContextThemeWrapper {
    public ThemedContext(Context base, int themeResId) {
        super(base, themeResId);
    }
}
