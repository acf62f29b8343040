/*
 * Reports whether total RAM, rounded up to whole gigabytes, exceeds 8 by calling
 * Process.getTotalMemory through reflection; any failure yields false.
 */
package com.coloros.calvovo.utils;

import java.lang.reflect.Method;

public class RamUtil {
    private static final String TAG = "RamUtil";
    private static final long GB = 1024 * 1024 * 1024;
    private static final int RAM_8 = 8;

    /**
     * 判断当前设备是否运行内存大于8G
     *
     * @return boolean
     */
    public static boolean isRamOver8G() {
        boolean isRamOver8G = false;
        try {
            Class<?> mActivityManager = Class.forName("android.os.Process");
            Method method = mActivityManager.getMethod("getTotalMemory");

            // Adding GB-1 and then masking the low bits rounds up to a whole gigabyte: 8.2 GB
            // becomes 9 and passes, while 7.6 GB becomes 8 and does not.
            int totalMemory = (int) ((((long) method.invoke(null) + GB - 1) & ~(GB - 1))
                    / 1024 / 1024 / 1024);
            if (totalMemory > RAM_8) {
                isRamOver8G = true;
            }
        } catch (Exception e) {
            DebugLog.e(TAG, e.getMessage());
        }
        return isRamOver8G;

    }
}
