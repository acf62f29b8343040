/*
 * Holds an int array plus index fields that name each of its four positions in order.
 */
package ui.res;

public final class StyleableRes {
    public static int[] COUISnackBar = {2130969358, 2130969584, 2130969885, 2130970387};
    /**
     * This field has no initializer, so it holds 0 and selects the first array entry. The other
     * three fields select positions 1 to 3.
     */
    public static int COUISnackBar_couiSnackBarIcon;
    public static int COUISnackBar_defaultSnackBarContentText = 1;
    public static int COUISnackBar_isNotificationSnackBar = 2;
    public static int COUISnackBar_snackBarDisappearTime = 3;
}
