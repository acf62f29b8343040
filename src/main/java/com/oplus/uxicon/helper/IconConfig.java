/*
 * Serializable snapshot of icon appearance settings: theme, shape, radius, icon and foreground
 * sizes, and several flags. Callers compare two snapshots with the per-field is...Changed methods
 * or with the aggregate hasChanged and isOnlySizeChanged. setPropertyTo brings one snapshot up to
 * date from another, and copy makes an independent duplicate. getRadiusType derives one of the
 * RADIUS_TYPE values from the theme, the shape and bits of the radius. The int constants name the
 * values that the theme, shape, radius-type, art and dark-mode fields take.
 */
package com.oplus.uxicon.helper;

import java.io.Serializable;
import java.util.Arrays;

public class IconConfig implements Serializable {
    public static final int ART_PLUS_OFF = 0;
    public static final int ART_PLUS_ON = 1;
    public static final int DARK_MODE_ICON_FALSE = 0;
    public static final int DARK_MODE_ICON_TRUE = 1;
    /**
     * Shape ids; getRadiusType looks at the radius only for ICON_SHAPE_CUSTOM_SQUARE (0).
     */
    public static final int ICON_SHAPE_CUSTOM_SQUARE = 0;
    public static final int ICON_SHAPE_DESIGNED_LEAF = 2;
    public static final int ICON_SHAPE_DESIGNED_OCTAGON = 1;
    public static final int ICON_SHAPE_DESIGNED_PECULIAR = 4;
    public static final int ICON_SHAPE_DESIGNED_STICKER = 3;
    /**
     * Values getRadiusType returns: 0 by default, and 1 or 2 from the radius bits.
     */
    public static final int RADIUS_TYPE_HYPER_ELLIPTICAL = 1;
    public static final int RADIUS_TYPE_RECTANGLE = 0;
    public static final int RADIUS_TYPE_ROUND = 2;
    /**
     * Theme ids; the values 2, 3, 6, 7 and 8 are the only themes for which getRadiusType can
     * return something other than 0.
     */
    public static final int THEME_CUSTOM = 3;
    public static final int THEME_DAYLIGHT = 6;
    public static final int THEME_ICON_PACK = 5;
    public static final int THEME_MATERIAL = 1;
    public static final int THEME_MONOTONE = 8;
    public static final int THEME_NIGHTSHADOW = 7;
    public static final int THEME_PEBBLE = 4;
    public static final int THEME_RECTANGLE = 2;
    private int artPlusOn;
    private int darkModeIcon;
    private int foregroundSize;
    private boolean foreign;
    private int iconRadius;
    private int iconShape;
    private int iconSize;
    private boolean mIconThemeEnable;
    private boolean mIsLocalSpecial;
    private boolean mMonoFollowWallpaper;
    private boolean mSingleColorInternalChange;
    private int theme;

    /**
     * Brings this config in line with the argument for ten fields: theme, art, shape, radius,
     * foreground size, icon size, dark-mode icon, local special, icon theme enable and mono follow
     * wallpaper. Each field is assigned only when it differs, which gives the same result as
     * copying it. foreign and mSingleColorInternalChange are not copied, and a null argument
     * leaves this config untouched.
     */
    public void setPropertyTo(IconConfig iconConfig) {
        if (iconConfig == null) {
            return;
        }
        if (isThemeChanged(iconConfig)) {
            setTheme(iconConfig.getTheme());
        }
        if (isArtChanged(iconConfig)) {
            setArtPlusOn(iconConfig.getArtPlusOn());
        }
        if (isIconShapeChanged(iconConfig)) {
            setIconShape(iconConfig.getIconShape());
        }
        if (isRadiusChanged(iconConfig)) {
            setIconRadius(iconConfig.getIconRadius());
        }
        if (isForegoundSizeChanged(iconConfig)) {
            setForegroundSize(iconConfig.getForegroundSize());
        }
        if (isIconSizeChanged(iconConfig)) {
            setIconSize(iconConfig.getIconSize());
        }
        if (isDarkModeIconChanged(iconConfig)) {
            setDarkModeIcon(iconConfig.getDarkModeIcon());
        }
        if (isLocalSpecialChange(iconConfig)) {
            setLocalSpecial(iconConfig.isLocalSpecial());
        }
        if (isIconThemeEnableChange(iconConfig)) {
            setIconThemeEnable(iconConfig.isIconThemeEnable());
        }
        if (isMonoFollowWallpaperChange(iconConfig)) {
            setMonoFollowWallpaper(iconConfig.isMonoFollowWallpaper());
        }
    }

    /**
     * True when any of eight fields differ: theme, art, shape, radius, foreground size, icon size,
     * mono follow wallpaper or single-color internal change. darkModeIcon, local special, icon
     * theme enable and foreign are not compared. A null argument throws NullPointerException.
     */
    public boolean hasChanged(IconConfig iconConfig) {
        return isThemeChanged(iconConfig) || isArtChanged(iconConfig) || isIconShapeChanged(iconConfig) || isRadiusChanged(iconConfig) || isForegoundSizeChanged(iconConfig) || isIconSizeChanged(iconConfig) || isMonoFollowWallpaperChange(iconConfig) || isSingleColorInternalChange(iconConfig);
    }

    /**
     * Each per-field check reads the other object directly, so a null argument throws
     * NullPointerException.
     */
    public boolean isThemeChanged(IconConfig iconConfig) {
        return this.theme != iconConfig.theme;
    }

    public boolean isDarkModeIconChanged(IconConfig iconConfig) {
        return this.darkModeIcon != iconConfig.darkModeIcon;
    }

    public boolean isArtChanged(IconConfig iconConfig) {
        return this.artPlusOn != iconConfig.artPlusOn;
    }

    public boolean isIconShapeChanged(IconConfig iconConfig) {
        return this.iconShape != iconConfig.iconShape;
    }

    public boolean isRadiusChanged(IconConfig iconConfig) {
        return this.iconRadius != iconConfig.iconRadius;
    }

    public boolean isForegoundSizeChanged(IconConfig iconConfig) {
        return this.foregroundSize != iconConfig.foregroundSize;
    }

    public boolean isIconSizeChanged(IconConfig iconConfig) {
        return this.iconSize != iconConfig.iconSize;
    }

    public boolean isLocalSpecialChange(IconConfig iconConfig) {
        return isLocalSpecial() != iconConfig.isLocalSpecial();
    }

    public boolean isSingleColorInternalChange(IconConfig iconConfig) {
        return this.mSingleColorInternalChange != iconConfig.isSingleColorInternalChange();
    }

    public boolean isIconThemeEnableChange(IconConfig iconConfig) {
        return this.mIconThemeEnable != iconConfig.isIconThemeEnable();
    }

    public boolean isMonoFollowWallpaperChange(IconConfig iconConfig) {
        return this.mMonoFollowWallpaper != iconConfig.isMonoFollowWallpaper();
    }

    /**
     * True only when none of theme, art, shape, dark-mode icon, local special or icon theme enable
     * differ and at least one of radius, foreground size or icon size does. If only iconSize
     * differs the result is true; if theme differs it is false even when sizes differ too; if
     * nothing differs it is false. Mono follow wallpaper and single-color change are not
     * consulted.
     */
    public boolean isOnlySizeChanged(IconConfig iconConfig) {
        if (isThemeChanged(iconConfig) || isArtChanged(iconConfig) || isIconShapeChanged(iconConfig) || isDarkModeIconChanged(iconConfig) || isLocalSpecialChange(iconConfig) || isIconThemeEnableChange(iconConfig)) {
            return false;
        }
        if (isRadiusChanged(iconConfig) || isForegoundSizeChanged(iconConfig) || isIconSizeChanged(iconConfig)) {
            return true;
        }
        return false;
    }

    /**
     * Sets the three size fields at once; the parameter order is icon size, foreground size,
     * radius.
     */
    public void setCustomPropertyToDefault(int iconSize, int foregroundSize, int iconRadius) {
        this.iconSize = iconSize;
        this.iconRadius = iconRadius;
        this.foregroundSize = foregroundSize;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setIconShape(int iconShape) {
        this.iconShape = iconShape;
    }

    public void setForeign(boolean foreign) {
        this.foreign = foreign;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setIconRadius(int iconRadius) {
        this.iconRadius = iconRadius;
    }

    public void setForegroundSize(int foregroundSize) {
        this.foregroundSize = foregroundSize;
    }

    public void setArtPlusOn(int artPlusOn) {
        this.artPlusOn = artPlusOn;
    }

    public void setDarkModeIcon(int darkModeIcon) {
        this.darkModeIcon = darkModeIcon;
    }

    public int getArtPlusOn() {
        return this.artPlusOn;
    }

    public int getDarkModeIcon() {
        return this.darkModeIcon;
    }

    public int getForegroundSize() {
        return this.foregroundSize;
    }

    public boolean getForeign() {
        return this.foreign;
    }

    public int getIconRadius() {
        return this.iconRadius;
    }

    public int getIconSize() {
        return this.iconSize;
    }

    public int getIconShape() {
        return this.iconShape;
    }

    public int getTheme() {
        return this.theme;
    }

    public boolean isLocalSpecial() {
        return this.mIsLocalSpecial;
    }

    /**
     * Copies all twelve instance fields; they are primitives, so later changes to either object do
     * not affect the other.
     */
    public IconConfig copy() {
        IconConfig iconConfig = new IconConfig();
        iconConfig.iconShape = this.iconShape;
        iconConfig.foreign = this.foreign;
        iconConfig.theme = this.theme;
        iconConfig.iconSize = this.iconSize;
        iconConfig.iconRadius = this.iconRadius;
        iconConfig.artPlusOn = this.artPlusOn;
        iconConfig.foregroundSize = this.foregroundSize;
        iconConfig.darkModeIcon = this.darkModeIcon;
        iconConfig.mIsLocalSpecial = this.mIsLocalSpecial;
        iconConfig.mIconThemeEnable = this.mIconThemeEnable;
        iconConfig.mMonoFollowWallpaper = this.mMonoFollowWallpaper;
        iconConfig.mSingleColorInternalChange = this.mSingleColorInternalChange;
        return iconConfig;
    }

    /**
     * True only for DARK_MODE_ICON_TRUE (1); 0 or any other value gives false.
     */
    public boolean isDarkModeIcon() {
        return this.darkModeIcon == 1;
    }

    public void setLocalSpecial(boolean localSpecial) {
        this.mIsLocalSpecial = localSpecial;
    }

    /**
     * Same effect as setLocalSpecial.
     */
    public void setMIsLocalSpecial(boolean localSpecial) {
        this.mIsLocalSpecial = localSpecial;
    }

    public void setIconThemeEnable(boolean iconThemeEnable) {
        this.mIconThemeEnable = iconThemeEnable;
    }

    public boolean isIconThemeEnable() {
        return this.mIconThemeEnable;
    }

    public void setMonoFollowWallpaper(boolean monoFollowWallpaper) {
        this.mMonoFollowWallpaper = monoFollowWallpaper;
    }

    public boolean isMonoFollowWallpaper() {
        return this.mMonoFollowWallpaper;
    }

    public void setSingleColorInternalChange(boolean singleColorInternalChange) {
        this.mSingleColorInternalChange = singleColorInternalChange;
    }

    public boolean isSingleColorInternalChange() {
        return this.mSingleColorInternalChange;
    }

    public int getRadiusType() {
        // The radius bits matter only for the listed themes together with shape 0; any other
        // combination gives RADIUS_TYPE_RECTANGLE (0).
        if (Arrays.asList(2, 3, 6, 7, 8).contains(Integer.valueOf(this.theme)) && this.iconShape == 0) {
            // Bits 0xF00 (3840) are tested first: when they equal 0x100 the result is 1, whatever
            // the low byte holds, so 336 (0x150) & 3840 = 256 gives 1. Otherwise the low byte (&
            // 255) decides: 80 or 592 (0x250) give 2 because 80 >= 75, while 50 gives 0.
            if ((this.iconRadius & 3840) == 256) {
                return 1;
            }
            if ((this.iconRadius & 255) >= 75) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * mSingleColorInternalChange is not included in the text.
     */
    public String toString() {
        return "IconConfig = [ isForeign : " + this.foreign + ",theme : " + this.theme + ",iconSize : " + this.iconSize + ",iconShape : " + this.iconShape + ",foregroundSize : " + this.foregroundSize + ",artPlusOn : " + this.artPlusOn + ",iconRadius ：" + this.iconRadius + ",darkModeIcon:" + this.darkModeIcon + ",localSpecial:" + this.mIsLocalSpecial + ",iconThemeEnable:" + this.mIconThemeEnable + ",mMonoFollowWallpaper:" + this.mMonoFollowWallpaper + " ]";
    }
}
