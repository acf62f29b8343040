package com.platform.usercenter.basic.core.mvvm;

// Stand-in for the user-centre base library's null-safe equality helper.
public class Objects {
    public static boolean equals(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }
}
