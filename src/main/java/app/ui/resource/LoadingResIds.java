/*
 * Holds one mutable static resource identifier named loading_button_dots.
 */
package app.ui.resource;

public final class LoadingResIds {

    public static int loading_button_dots = 2131755415;
}
