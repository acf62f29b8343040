/*
 * Answers connectivity questions through the system ConnectivityManager, reached via App.sContext,
 * and hashes strings into lowercase hex digests. Both connectivity checks return false instead of
 * throwing when the lookup fails. The hash helper accepts only MD5 or SHA-256 and returns null for
 * empty input, any other algorithm name or a digest failure.
 */
package com.oplus.smartsidebar.permanent.repository.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.text.TextUtils
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class NetworkUtil {
    companion object {
        private const val TAG = "EncryptUtil"
        /**
         * True only when the active network has cellular transport and is validated. A Wi-Fi-only
         * network returns false, and so does having no active network, because the capabilities
         * are then null.
         */
        fun hasInternetCapability(): Boolean {
            try {
                val connectivityManager =
                        App.sContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val nw = connectivityManager.activeNetwork
                val capabilities = connectivityManager.getNetworkCapabilities(nw)
                return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } catch (e: Exception) {
                DebugLog.e(TAG, "isNetworkConnected, e:${e.message}")
                return false
            }
        }

        /**
         * Uses the older NetworkInfo API. It returns true only when the active network is both
         * available and connected; a missing network, any other state or an exception gives false.
         */
        fun isNetworkConnected(): Boolean {
            try {
                val connectivityManager =
                        App.sContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                if (networkInfo == null || !networkInfo.isAvailable) {
                    DebugLog.d(TAG, "isNetworkConnected, network is not available")
                    return false
                }
                // Read only for the log message below.
                var netType: Int = networkInfo.type
                if (networkInfo.isConnected && networkInfo.state == NetworkInfo.State.CONNECTED) {
                    DebugLog.d(TAG, "isNetworkConnected, network is available")
                    return true
                }
                DebugLog.d(TAG, "isNetworkConnected, network is not available, network type is $netType")

            } catch (e: Exception) {
                DebugLog.e(TAG, "isNetworkConnected, e:${e.message}")
            }
            return false
        }

        /**
        1. [encryptType] is MD5 or SHA-256
         */
        fun hashString(string: String, encryptType: String): String? {
            if (TextUtils.isEmpty(string) ||
                    !("MD5" == encryptType || "SHA-256" == encryptType)) {
                return null
            }
            val hash: ByteArray? = try {
                val digest = MessageDigest.getInstance(encryptType)
                digest.digest(string.toByteArray(Charset.forName("UTF-8")))
            } catch (e: NoSuchAlgorithmException) {
                DebugLog.e(TAG, "stringEncryptByType:" + e.message)
                return null
            } catch (e: Exception) {
                DebugLog.e(TAG, "stringEncryptByType:" + e.message)
                return null
            }

            hash ?: return null
            val hexString = StringBuilder(2 * hash.size)
            for (b in hash) {
                // Masking maps the signed byte into 0..255, so byte -1 becomes 255 and prints as
                // ff rather than as a negative value.
                val hex = b.toInt() and 0xff
                // toHexString drops leading zeros, so 0x0a would print as a lone a. Padding keeps
                // every byte two characters wide, which gives 32 characters for MD5 and 64 for
                // SHA-256.
                if (hex < 0x10) {
                    hexString.append('0')
                }
                hexString.append(Integer.toHexString(hex))
            }
            return hexString.toString()
        }

    }
}
