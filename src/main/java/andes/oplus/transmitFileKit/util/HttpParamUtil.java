/*
 * Helpers for request parameters: buildParams combines the app and device identifiers from
 * TransmitSdkConfig with a millisecond timestamp and a random four-digit value, and toQueryString
 * flattens such a map into key=value pairs joined by ampersands.
 */
package andes.oplus.transmitFileKit.util;

import andes.oplus.transmitFileKit.TransmitSdkConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HttpParamUtil {

    //构建http请求参数
    public static Map<String, Object> buildParams() {
        String ts = String.valueOf(System.currentTimeMillis());
        String once = randomCode();
        return new HashMap<String, Object>() {{
            put("appId", TransmitSdkConfig.appId);
            put("ts", ts);
            put("once", once);
            put("deviceType", TransmitSdkConfig.deviceType);
        }};
    }

    public static String randomString(int length) {
        String allChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" + "0123456789";
        StringBuilder sb = new StringBuilder(length);
        Random random = new Random();
        for (int i = 0; i < length; i++) {
            sb.append(allChar.charAt(random.nextInt(allChar.length())));
        }
        return sb.toString();
    }

    public static String randomCode() {
        // nextInt(9000) gives 0 to 8999, so adding 1000 yields 1000 to 9999, always four digits.
        return String.valueOf(new Random().nextInt(9000) + 1000);
    }

    public static String toQueryString(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            sb.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue())
                    .append("&");
        }
        // Drops the trailing ampersand, so the map needs at least one entry: with none the builder
        // is empty and deleteCharAt(-1) throws. Pair order follows the map's iteration order.
        sb.deleteCharAt(sb.length() - 1);
        return String.valueOf(sb);
    }

}
