package compat;

import android.content.Context;

// Stand-in for the vendor compat library's ContextColors: a colour of the context's theme.
public class ContextColors {
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
