/*
 * Icon lookup contract with three getIcon overloads, taking a Context with a PackageItemInfo, a
 * LauncherActivityInfo or a String, each with a requested icon size and flags.
 */
package com.oplus.iconctrl;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageItemInfo;
import android.graphics.drawable.Drawable;

public interface IAppsIconsEngineCtrl {

    Drawable getIcon(Context context, PackageItemInfo packageItemInfo, int iconSize, int flags);

    Drawable getIcon(LauncherActivityInfo launcherActivityInfo, int iconSize, int flags);

    Drawable getIcon(String str, int iconSize, int flags);
}
