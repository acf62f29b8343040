package com.heytap.usercenter.accountsdk.utils;

// Stand-in for the account SDK's status text table: the message of a result code.
public class StatusCodeUtil {
    public static String matchResultMsg(String code) {
        switch (code) {
            case "2000":
                return "user info cache is still valid";
            case "1000":
                return "success";
            default:
                return "unknown status " + code;
        }
    }
}
