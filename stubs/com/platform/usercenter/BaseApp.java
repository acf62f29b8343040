package com.platform.usercenter;

import android.app.ActivityThread;
import android.content.Context;

// Stand-in for the user-centre base library's application holder: the context of this process.
public class BaseApp {
    public static Context mContext = ActivityThread.currentApplication();
}
