/*
 * Checked exception that carries only a message string.
 */
package com.oplus.fancyicon;

public class ScreenElementLoadException extends Exception {
    private static final long serialVersionUID = 1;

    public ScreenElementLoadException(String message) {
        super(message);
    }
}
