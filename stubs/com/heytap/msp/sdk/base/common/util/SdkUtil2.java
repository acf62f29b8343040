package com.heytap.msp.sdk.base.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.heytap.msp.sdk.base.SdkManager;

import java.security.MessageDigest;

// Stand-in for the service SDK's app checks: the SDK version, whether this app's signing
// certificate has the given MD5, and whether the service app is to be checked before use.
public class SdkUtil2 {
    public static final int SDK_VERSION = 200000;

    public static int getVersion() {
        return SDK_VERSION;
    }

    public static boolean shouldCheckUseApp() {
        return true;
    }

    public static boolean isMatched(String certMd5) {
        Context context = SdkManager.getInstance().getContext();
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(String.format("%02x", b));
                }
                if (hex.toString().equalsIgnoreCase(certMd5)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
