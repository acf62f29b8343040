/*
 * Tests bit masks on integers.
 */
package flags

/**
 * Bit flag tests.
 */
object FlagUtil {
    @JvmStatic
    fun hasFlag(value: Int, flag: Int): Boolean = value and flag == flag
}
