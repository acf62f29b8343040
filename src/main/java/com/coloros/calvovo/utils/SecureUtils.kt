/*
 * Masks package-like dotted names inside arbitrary text by replacing each one with the lowercase
 * hex SHA-256 of the name followed by a salt. The salt is the hex SHA-256 of the app's own package
 * name and is computed once, on first use. Digest and matching errors are logged rather than
 * thrown.
 */
package com.coloros.calvovo.utils

import android.annotation.SuppressLint
import com.coloros.common.App
import java.security.MessageDigest
import java.util.regex.Pattern

object SecureUtils {

    private const val TAG = "SecureUtils"

    /**
     * Computed lazily on the first hashPkg match, so App.sContext must already be set by then.
     */
    private val saltDcs by lazy {
        val packageName = App.sContext.packageName
        byte2Hex(sha256(packageName))
    }

    /**
     * Requires at least one dot between identifier parts: "com.example" matches, while a lone
     * "example" or a name starting with a digit does not.
     */
    private val PACKAGE_PATTERN_2_PART_MORE = Pattern.compile("([a-zA-Z_][a-zA-Z0-9_]*(\\.[a-zA-Z_][a-zA-Z0-9_]*)+)")

    @JvmStatic
    private fun sha256(data: ByteArray): ByteArray {
        var ret = data
        try {
            ret = MessageDigest.getInstance("SHA-256").digest(data)
        } catch (e: Exception) {
            DebugLog.e(TAG, "digest: ", e)
        }
        return ret
    }

    @SuppressLint("NewApi")
    @JvmStatic
    private fun byte2Hex(bs: ByteArray): String {
        val len = bs.size
        val sb = StringBuilder(len * 2)
        for (b in bs) {
            // For a Byte, "%02x" prints the unsigned value, so -1 becomes "ff".
            sb.append(String.format("%02x", b))
        }
        return sb.toString()
    }

    /**
     * Replaces every dotted package name in the text with its salted SHA-256 hex digest.
     */
    @JvmStatic
    fun hashPkg(pkg: String?): String {
        // A null input yields an empty string, not null.
        if (pkg == null) return ""
        var ret: String = pkg
        try {
            val matcher = PACKAGE_PATTERN_2_PART_MORE.matcher(pkg)
            while (matcher.find()) {
                val name = matcher.group(0)
                if (name != null) {
                    // Matching runs on the original pkg while replacement builds ret. Inserted
                    // digests are therefore never rematched, and every occurrence of a repeated
                    // name is replaced on its first match.
                    ret = ret.replace(name, byte2Hex(sha256(name + saltDcs)))
                }
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "hashPkg: ", e)
        }
        return ret
    }

    @JvmStatic
    private fun sha256(str: String) = sha256(str.toByteArray())
}
