/*
 * Holds a frequency count and a unit code, defaulting to 1 and 3, and treats two instances as
 * equal when both fields match.
 */
package com.oplus.smartsidebar.permanent.repository.database.recommendedrule

import androidx.annotation.Keep

@Keep
data class EffectFrequency(
    var frequency: Int = 1,
    var unit: Int = 3
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EffectFrequency) return false

        if (frequency != other.frequency) return false
        if (unit != other.unit) return false

        return true
    }

    /**
     * Integer hash codes are the values themselves, so (1, 3) hashes to 31 * 1 + 3 = 34.
     */
    override fun hashCode(): Int {
        var result = frequency.hashCode()
        result = 31 * result + unit.hashCode()
        return result
    }

}
