/*
 * Attaches a suppressed exception to its cause directly when the SDK level is at least 19 or
 * unknown, and otherwise through the SuppressionHandler superclass.
 */
package compat.throwable

import platform.SuppressionHandler

open class ThrowableCompat : SuppressionHandler() {

    object SdkIntHolder {
        @JvmField
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null)
                .takeIf { it is Int } as? Int
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }

    // An unknown SDK level counts as new enough
    private fun isSdkAtLeast(version: Int): Boolean {
        val sdkInt = SdkIntHolder.sdkInt
        return sdkInt == null || sdkInt >= version
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }
}
