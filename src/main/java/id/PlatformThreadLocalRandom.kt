/*
 * Adapts the calling thread's ThreadLocalRandom to Kotlin's Random API.
 */
package id

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

/**
 * Random numbers from the thread's own java.util.concurrent.ThreadLocalRandom.
 */
class PlatformThreadLocalRandom : Random() {
    override fun nextBits(bitCount: Int): Int {
        // Keeps the top bitCount bits: for 8, ushr 24 gives 0 to 255. For 0, the mask (-0 shr 31)
        // is 0, so the result is 0.
        return (ThreadLocalRandom.current().nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)
    }

    override fun nextInt(): Int = ThreadLocalRandom.current().nextInt()

    override fun nextLong(): Long = ThreadLocalRandom.current().nextLong()
}
