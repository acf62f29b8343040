// Stand-in for the vendor framework's input-method extension (com.oplus.view.inputmethod.OplusInputMethodManager):
// hideSoftInput asks the platform input method manager to hide the keyboard of the current window.
package com.oplus.view.inputmethod;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public final class OplusInputMethodManager {
    private OplusInputMethodManager() {
    }

    public static void hideSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(null, 0);
        }
    }
}
