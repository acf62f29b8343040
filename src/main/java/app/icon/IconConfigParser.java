/*
 * Unpacks an icon configuration from one long, reading fixed-width fields from the low bits upward
 * and shifting them away in order: a 4-bit foreign flag, 4-bit theme, 3-bit art-plus value, 1-bit
 * single-colour flag, 4-bit shape, 16-bit icon size, 16-bit foreground size, 12-bit radius, then
 * three single-bit flags. A zero size falls back to the sample icon dimension expressed as a
 * percentage of display density. A config id of -1 yields null.
 */
package app.icon;

import android.content.res.Resources;
import android.util.Log;

import com.oplus.uxicon.helper.IconConfig;

/**
 * parse the long format icon config data
 */

public class IconConfigParser {

    /**
     * Round a float to an int; a fraction of exactly 0.5 is rounded down.
     */
    public static int roundToInt(float value) {
        int val = (int) value;
        // Only a fraction strictly above one half rounds up: 2.6 gives 3, while 2.5 gives 2.
        if (Math.abs(value - val) > 0.5) {
          val += 1;
        }
        return val;
    }

    public static int toPercent(float density, int dp) {
        // The pixel size is divided by density and scaled by 100, e.g. 150 px at density 3.0 gives
        // 50.0 and then 5000.
        float val = 1.0f * dp / density;
        return roundToInt(val * 100);
    }

    public static IconConfig parseIconConfig(Resources res, Long configId) {
        // Unboxing the Long here throws NullPointerException if configId is null.
        if (configId == -1) {
            return null;
        }

        IconConfig config = new IconConfig();
        config.setForeign((configId.intValue() & 0xf) == 1);

        configId = configId >> 4;
        int theme = configId.intValue() & 0xf;
        config.setTheme(theme);

        configId = configId >> 4;
        config.setArtPlusOn(configId.intValue() & 0x7);
        configId = configId >> 3;

        config.setSingleColorInternalChange((configId.intValue() & 0x1) == 1);
        configId = configId >> 1;
        config.setIconShape(configId.intValue() & 0xf);
        configId = configId >> 4;

        int temp = configId.intValue() & 0xffff;
        config.setIconSize(temp == 0 ?
                toPercent(res.getDisplayMetrics().density,
                        res.getDimensionPixelSize(DimenIds.icon_sample_size))
                : temp);
        configId = configId >> 16;

        temp = configId.intValue() & 0xffff;
        config.setForegroundSize(temp == 0 ?
                toPercent(res.getDisplayMetrics().density,
                        res.getDimensionPixelSize(DimenIds.icon_sample_size))
                : temp);
        configId = configId >> 16;
        config.setIconRadius(configId.intValue() & 0xfff);
        configId = configId >> 12;

        // The mono bit is honoured only when the theme nibble read earlier is 3 or 8; otherwise
        // the flag is false.
        config.setMonoFollowWallpaper((configId.intValue() & 0x1) == 1 && (theme == 3 || theme == 8));
        configId = configId >> 1;

        config.setDarkModeIcon(configId.intValue() & 0x1);
        configId = configId >> 1;

        config.setLocalSpecial((configId.intValue() & 0x1) == 1);

        Log.d("IconConfigParser", "parseConfig::icon config =: " + config.toString());
        return config;
    }
}
