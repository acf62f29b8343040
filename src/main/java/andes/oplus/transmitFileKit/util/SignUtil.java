/*
 * Computes request signatures: buildSign lays out signKey, the URL, each parameter as key then
 * value in ascending key order, the body if non-empty, then signKey again, and hashes the text
 * with SHA-256 into lowercase hex. signKey must be set first; while it is null the text "null" is
 * appended in its place.
 */
package andes.oplus.transmitFileKit.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignUtil {
    public static final String logTag = "b";
    //私钥
    public static String signKey;

    //sha256算法计算得到sign值
    public static String buildSign(String url, Map<String, Object> params, String requestBody) {
        StringBuilder beforeSignStr = new StringBuilder()
                .append(signKey)
                .append(url);

        if (params != null && !params.isEmpty()) {
            List<Map.Entry<String, Object>> entries = new ArrayList<>(params.entrySet());
            // Sorting by key makes the signature independent of map order; {ts=5, appId=x}
            // contributes appIdxts5.
            entries.sort(Map.Entry.comparingByKey());
            for (Map.Entry<String, Object> entry : entries) {
                beforeSignStr.append(entry.getKey()).append(entry.getValue());
            }
        }
        if (!TextUtils.isEmpty(requestBody)) {
            beforeSignStr.append(requestBody);
        }
        beforeSignStr.append(signKey);

        String sign = sha256Hex(beforeSignStr.toString());

        System.out.println("finalSign = " + sign);
        return sign;
    }


    /**
     * Masks each byte to 0-255 and pads it to two hex digits, so 0x0a becomes 0a and the result is
     * always 64 characters. Returns null if the digest cannot be created, which buildSign then
     * returns.
     */
    public static String sha256Hex(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(data.getBytes(StandardCharsets.UTF_8));

            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
