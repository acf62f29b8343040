/*
 * Holds Android dimension resource ids as static ints for code that resolves sizes through
 * Resources. IconConfigParser reads icon_sample_size to compute a default icon and foreground size
 * when the packed config leaves those fields at zero. The fields are not final, so other code can
 * reassign an id before it is used.
 */
package app.icon;

public final class DimenIds {

    /**
     * Button insets, padding, corner radius and notification large-icon bounds.
     */
    public static int compat_button_inset_horizontal_material = 2131165642;
    public static int compat_button_inset_vertical_material = 2131165643;
    public static int compat_button_padding_horizontal_material = 2131165644;
    public static int compat_button_padding_vertical_material = 2131165645;
    public static int compat_control_corner_material = 2131165646;
    public static int compat_notification_large_icon_max_height = 2131165647;
    public static int compat_notification_large_icon_max_width = 2131165648;

    /**
     * Sizes, margins and paddings of notification layouts, plus a material icon size.
     */
    public static int notification_action_icon_size = 2131167598;
    public static int notification_action_text_size = 2131167599;
    public static int notification_big_circle_margin = 2131167600;
    public static int notification_content_margin_start = 2131167601;
    public static int notification_large_icon_height = 2131167602;
    public static int notification_large_icon_width = 2131167603;
    public static int notification_main_column_padding_top = 2131167604;
    public static int notification_media_narrow_margin = 2131167605;
    public static int notification_right_icon_size = 2131167606;
    public static int notification_right_side_padding_top = 2131167607;
    public static int notification_small_icon_background_padding = 2131167608;
    public static int notification_small_icon_size_as_large = 2131167609;
    public static int notification_subtext_size = 2131167610;
    public static int notification_top_pad = 2131167611;
    public static int notification_top_pad_large_text = 2131167612;
    public static int material_icon_size = 2131167382;

    /**
     * Icon corner radius and the sample icon size used as the fallback size in IconConfigParser.
     */
    public static int icon_radius_default = 2131167037;
    public static int icon_sample_size = 2131167039;
}
