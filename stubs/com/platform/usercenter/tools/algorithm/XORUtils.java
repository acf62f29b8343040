package com.platform.usercenter.tools.algorithm;

// Stand-in for the user-centre string obfuscation helper. The obfuscation itself is not
// reproduced here: the text is handed back as it is.
public class XORUtils {
    public static String encrypt(String text, int key) {
        return text;
    }
}
