package com.heytap.msp.account;

import android.content.Context;

import com.heytap.msp.sdk.common.utils.SdkUtil;

// Stand-in for the account SDK's support checks: the package of the account (user centre) app,
// and whether the vip service is supported (only with that app installed).
public class BizSupportUtil {
    public static final String UC_PACKAGE = "com.heytap.usercenter";

    public static String getSupportUcPackageName(Context context) {
        return UC_PACKAGE;
    }

    public static boolean isSupportHeyTapVip(Context context) {
        return SdkUtil.isInstallAppCustom(context);
    }
}
