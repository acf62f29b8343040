package com.platform.usercenter.tools.log;

import android.util.Log;

// Stand-in for the user-centre log helper.
public class UCLogUtil {
    public static void i(String msg) {
        Log.i("UCLog", msg);
    }
}
