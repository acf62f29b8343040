/*
 * Stores character fragments as int arrays in which each value is a character code XORed with
 * 0x11, and rebuilds strings by decoding chosen fragments in a fixed order and joining them. Each
 * build method passes its own fragment sequence to concatCodes, which decodes every array through
 * decodeXor and copies the bytes end to end into one buffer. The buildPrimary to buildQuinary
 * family share the first five fragments and the closing ones, differing only in the sixth fragment
 * and the tail array, while buildForEnvironment picks one of three sequences from the SDK
 * environment. The arrays are public and their elements can be changed, which would change every
 * string built from them.
 */
package andes.oplus.transmitFileKit.util;

import andes.oplus.transmitFileKit.TransmitSdkConfig;

/**
 * 编码字符串管理类，负责各种字符片段的编码存储和解码拼接
 */
public class EncodedStrings {
    // 以异或0x11编码的字符片段
    public static final int[] devPrefix = new int[]{121, 101, 101, 97, 43, 62, 62};
    /**
     * Opening fragment for every builder except the DEVELOPMENT branch, which uses devPrefix; it
     * is one element longer than devPrefix.
     */
    public static final int[] basePrefix = new int[]{121, 101, 101, 97, 98, 43, 62, 62};
    public static final int[] midSegment = new int[]{101, 99, 112, 127, 98, 119, 116, 99};
    public static final int[] prodSegment = new int[]{97, 99, 116, 114, 101, 98};
    public static final int[] commonSegment = new int[]{114, 101, 98};
    public static final int[] envSegment = new int[]{98, 101, 112, 101, 120, 126, 127};
    public static final int[] commonTail = new int[]{112, 97, 120};
    public static final int[] sharedSegment = new int[]{114, 127};
    public static final int[] suffixQuaternary = new int[]{98, 118};
    public static final int[] suffixSecondary = new int[]{119, 99};
    public static final int[] suffixTertiary = new int[]{120, 127};
    public static final int[] suffixQuinary = new int[]{100, 98};
    public static final int[] devLabel = new int[]{117, 116, 103};
    public static final int[] testLabel = new int[]{101, 116, 98, 101};
    public static final int[] envEnd = new int[]{102, 112, 127, 104, 126, 125};
    /**
     * primaryTail holds the first ten codes of secondaryTail, which adds two more.
     */
    public static final int[] primaryTail = new int[]{121, 116, 104, 101, 112, 97, 124, 126, 115, 120};
    public static final int[] secondaryTail = new int[]{121, 116, 104, 101, 112, 97, 124, 126, 115, 120, 125, 116};
    public static final int[] commonEnd = new int[]{114, 126, 124};
    /**
     * Single-element separators: separatorSecond sits between the leading fragments,
     * separatorFirst before the tail and before commonEnd.
     */
    public static final int[] separatorFirst = new int[]{63};
    public static final int[] separatorSecond = new int[]{60};


    public static String buildPrimary() {
        return concatCodes(
                basePrefix,
                commonSegment,
                separatorSecond,
                commonTail,
                separatorSecond,
                sharedSegment,
                separatorFirst,
                primaryTail,
                separatorFirst,
                commonEnd
        );
    }

    /**
     * Same shape as buildPrimary except that the sixth fragment is suffixSecondary and the tail is
     * the longer secondaryTail; the next three builders swap only that sixth fragment.
     */
    public static String buildSecondary() {
        return concatCodes(
                basePrefix,
                commonSegment,
                separatorSecond,
                commonTail,
                separatorSecond,
                suffixSecondary,
                separatorFirst,
                secondaryTail,
                separatorFirst,
                commonEnd
        );
    }

    public static String buildTertiary() {
        return concatCodes(
                basePrefix,
                commonSegment,
                separatorSecond,
                commonTail,
                separatorSecond,
                suffixTertiary,
                separatorFirst,
                secondaryTail,
                separatorFirst,
                commonEnd
        );
    }

    public static String buildQuaternary() {
        return concatCodes(
                basePrefix,
                commonSegment,
                separatorSecond,
                commonTail,
                separatorSecond,
                suffixQuaternary,
                separatorFirst,
                secondaryTail,
                separatorFirst,
                commonEnd
        );
    }

    public static String buildQuinary() {
        return concatCodes(
                basePrefix,
                commonSegment,
                separatorSecond,
                commonTail,
                separatorSecond,
                suffixQuinary,
                separatorFirst,
                secondaryTail,
                separatorFirst,
                commonEnd
        );
    }


    //根据环境类型选择片段并解码拼接
    public static String buildForEnvironment(TransmitSdkConfig.Environment environment) {
        // Compared with ==, so a null environment fails both checks and falls through to the
        // default sequence instead of throwing.
        if (environment == TransmitSdkConfig.Environment.DEVELOPMENT) {
            return concatCodes(
                    devPrefix,
                    midSegment,
                    separatorSecond,
                    envSegment,
                    separatorSecond,
                    sharedSegment,
                    separatorSecond,
                    devLabel,
                    separatorFirst,
                    envEnd,
                    separatorFirst,
                    commonEnd
            );
        } else if (environment == TransmitSdkConfig.Environment.TEST) {
            // Differs from the DEVELOPMENT sequence only in using basePrefix and testLabel.
            return concatCodes(
                    basePrefix,
                    midSegment,
                    separatorSecond,
                    envSegment,
                    separatorSecond,
                    sharedSegment,
                    separatorSecond,
                    testLabel,
                    separatorFirst,
                    envEnd,
                    separatorFirst,
                    commonEnd
            );
        }
        // Every other value, RELEASE and null included, gets the buildPrimary shape with
        // prodSegment in place of commonSegment.
        return concatCodes(
                basePrefix,
                prodSegment,
                separatorSecond,
                commonTail,
                separatorSecond,
                sharedSegment,
                separatorFirst,
                primaryTail,
                separatorFirst,
                commonEnd
        );
    }

    /**
     * Sizes the buffer first by summing array lengths, then copies each decoded array at the
     * running offset, so fragments keep argument order; arrays of lengths 8, 3 and 1 fill 12 bytes
     * at offsets 0, 8 and 11. The bytes become text in the platform default charset.
     */
    public static String concatCodes(int[]... codeArrays) {
        int totalLength = 0;
        for (int[] codeArray : codeArrays) {
            totalLength += codeArray.length;
        }
        byte[] decodedBytes = new byte[totalLength];
        int offset = 0;
        for (int[] codeArray : codeArrays) {
            byte[] part = decodeXor(codeArray);
            System.arraycopy(part, 0, decodedBytes, offset, codeArray.length);
            offset += codeArray.length;
        }
        return new String(decodedBytes);
    }

    /**
     * XORs each code with 0x11 and narrows it to a byte, keeping the low eight bits, so 0x21
     * becomes 0x30; applying the same XOR again restores the code.
     */
    public static byte[] decodeXor(int[] codes) {
        byte[] bytes = new byte[codes.length];
        for (int i = 0; i < codes.length; i++) {
            bytes[i] = (byte) (codes[i] ^ 0x11); // 异或运算
        }
        return bytes;
    }
}
