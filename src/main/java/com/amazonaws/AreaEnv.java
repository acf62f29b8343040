/*
 * Builds strings from integer tables: b XORs each value of one table with 17 and keeps the low
 * byte, and a sizes one output array from all tables, fills it chunk by chunk through b, and turns
 * the bytes into a String.
 */
package com.amazonaws;

/**
 * Holds byte fragments encoded with XOR 0x11 and decodes them into strings.
 */
public class AreaEnv {

    /**
     * Values are stored as int so that b can XOR them before narrowing to byte.
     */
    public static final int[] a = {121, 101, 101, 97, 98, 43, 62, 62};
    public static final int[] b = {98, 34};
    public static final int[] c = {100, 98};
    public static final int[] d = {102, 116, 98, 101};
    public static final int[] e = {32};
    public static final int[] f = {112, 124, 112, 107, 126, 127, 112, 102, 98};
    public static final int[] g = {114, 126, 124};
    public static final int[] h = {63};
    public static final int[] i = {60};
    public static final int[] j = {116, 105, 101, 116, 99, 127, 112, 125};
    public static final int[] k = {112, 114, 114, 116, 125, 116, 99, 112, 101, 116};
    public static final int[] l = {117, 100, 112, 125, 98, 101, 112, 114, 122};

    /**
     * Tables are decoded in argument order, each written at the running offset. No arguments give
     * an empty String.
     */
    public static String a(int[]... encodedArrays) {
        // Calculate the total length of the decoded byte array
        int totalLength = 0;
        for (int[] encoded : encodedArrays) {
            totalLength += encoded.length;
        }
        byte[] decodedBytes = new byte[totalLength];

        int currentIndex = 0;
        for (int[] encoded : encodedArrays) {
            byte[] decodedChunk = b(encoded);
            // Copying encoded.length bytes is correct only because b returns exactly one byte per
            // input value.
            System.arraycopy(decodedChunk, 0, decodedBytes, currentIndex, encoded.length);
            currentIndex += encoded.length;
        }

        // No charset is passed, so the platform default charset maps the bytes to characters.
        return new String(decodedBytes);
    }

    /**
     * The cast keeps only the low 8 bits of each XOR result, so the output is always as long as
     * the input.
     */
    public static byte[] b(int[] encoded) {
        int length = encoded.length;
        byte[] decoded = new byte[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (byte) (encoded[i] ^ 17);
        }
        return decoded;
    }
}
