/*
 * Chooses the Random implementation by the platform SDK level. newRandom returns
 * PlatformThreadLocalRandom when isSdkAtLeast(34) holds; otherwise it falls back to the
 * ThrowableCompat choice. SdkVersion reads that level once by reflection.
 */
package app.random

import compat.throwable.ThrowableCompat
import id.PlatformThreadLocalRandom
import kotlin.random.Random

open class VersionedRandom : ThrowableCompat() {
    override fun newRandom(): Random {
        return if (isSdkAtLeast(34)) PlatformThreadLocalRandom() else super.newRandom()
    }

    fun isSdkAtLeast(targetSdk: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        // An unknown SDK level (null) counts as new enough, so PlatformThreadLocalRandom is chosen.
        return sdkInt == null || sdkInt >= targetSdk
    }

    object SdkVersion {
        /**
         * A failed lookup, a non-Int value or a level of 0 or below all leave sdkInt null.
         */
        @JvmField
        val sdkInt: Int? =
            runCatching { Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int }.getOrNull()
                ?.takeIf { it > 0 }
    }
}
