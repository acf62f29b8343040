/*
 * One shortcut entry as received online, with display text, action, and business package version
 * limits; identity rests on two fields only.
 */
package com.oplus.repository.database

data class OnlineEntryBean(
    var id: Long? = 0,
    var name: String? = "",
    var language: String? = "",
    var nameTranslated: String? = "",
    var aliasName: String? = "",
    var functionType: Int? = 0,
    var pictureLink: String? = "",
    val actionLink: String? = "",
    val actionExtraMap: Map<String, String>? = null,
    var recommend: Boolean? = false,
    var recommendOrder: Int? = -1,
    val business: String? = "",
    var businessPkgName: String? = "",
    val businessPkgVersionLimit: String? = "",
    val businessPkgVersionLimitMax: String? = "",
    val businessMetaData: String? = "",
    var extra: String? = "",
    var availableBusinessPkgName: String? = "",
) {
    /**
     * Only functionType and aliasName decide equality, so entries differing in id or name still
     * match in sets or distinct(); two null aliasNames match too.
     */
    override fun equals(other: Any?): Boolean {
        if (other is OnlineEntryBean) {
            if (other.functionType == this.functionType && other.aliasName == this.aliasName) {
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        // Agrees with equals; nulls count as 0, e.g. functionType 2 with null aliasName gives 62.
        return 31 * (functionType ?: 0) + (aliasName?.hashCode() ?: 0)
    }

}
