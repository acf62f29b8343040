/*
 * Describes one recommended app rule: package, name, icon, jump link, display order and effect
 * frequency, plus ids, a count and a timestamp that defaults to construction time. Equality and
 * hashing use only package, icon, jump link, order number and effect frequency, so records that
 * differ only in ids, name, count or updateTime count as equal.
 */
package com.oplus.smartsidebar.permanent.repository.database.recommendedrule

import androidx.annotation.Keep

@Keep
data class RecommendedRuleInfo(
    var strategyId: Long = -1,
    var userGroupId: Long = -1,
    var appName: String? = "",
    var appPackage: String = "",
    var appIcon: String = "",
    var effectFrequency: EffectFrequency = EffectFrequency(),
    var orderNo: Int = 0,
    var jumpUrl: String? = "",
    var count: Int = 0,
    var updateTime: Long = System.currentTimeMillis()
){

    // The parameterless constructor starts with strategyId 0, the rest keep their defaults.
    constructor() : this(0L)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as RecommendedRuleInfo

        if (appPackage != other.appPackage) return false
        if (appIcon != other.appIcon) return false
        if (jumpUrl != other.jumpUrl) return false
        if (orderNo != other.orderNo) return false
        if (effectFrequency != other.effectFrequency) return false

        return true
    }

    override fun hashCode(): Int {
        var result = appPackage.hashCode()
        result = 31 * result + appIcon.hashCode()
        result = 31 * result + effectFrequency.hashCode()
        result = 31 * result + orderNo.hashCode()
        // A null jumpUrl adds 0, so two records with null links hash alike, as equality requires.
        result = 31 * result + (jumpUrl?.hashCode() ?: 0)
        return result
    }

}
