package com.heytap.msp.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.heytap.msp.account.BizSupportUtil;

// Stand-in for the service SDK's service-app checks: whether the account service app is installed
// (the custom check and the target-version check both ask the package manager).
public class SdkUtil {
    public static boolean isInstallAppCustom(Context context) {
        return isInstalled(context, BizSupportUtil.getSupportUcPackageName(context));
    }

    public static boolean isInstallTargetVersionApp(Context context) {
        return isInstallAppCustom(context);
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
