/*
 * Label item for one app entry: it extends the title label with an optional entry bean and
 * recommended rule. The secondary constructor takes the entry bean's label as text and its alias
 * as key. Equality always needs the same key and rule info, but checks bean and text only when
 * both sides have them. The hash uses only key and rule info, so items that are equal hash alike.
 */
package com.oplus.smartsidebar.panelview.calvovo.data

import android.text.TextUtils

import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import com.oplus.smartsidebar.permanent.repository.database.recommendedrule.RecommendedRuleInfo

class AppLabelData(
    text: String,
    key: String,
    val entryBean: EntryBean? = null,
    var ruleInfo: RecommendedRuleInfo? = null
) : TitleLabelData(text, key) {

    constructor (entryBean: EntryBean) : this(entryBean.label, entryBean.alias, entryBean)

    override fun equals(other: Any?): Boolean {
        if (other is AppLabelData) {
            var equals = other.key == key && other.ruleInfo == ruleInfo
            // Beans are compared only when both are non-null, so an item without a bean can equal
            // one with a bean.
            other.entryBean?.let {
                entryBean?.let {
                    equals = equals && other.entryBean == entryBean
                }
            }
            // Text counts only when both sides have some, so an empty text matches any text.
            return if (!TextUtils.isEmpty(other.text) && !TextUtils.isEmpty(text)) {
                equals && other.text == text
            } else {
                equals
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + key.hashCode()
        result = 31 * result + (ruleInfo?.hashCode() ?: 0)
        return result
    }

    fun isDrawClonedIcon(): Boolean {
        // True only for cloned entries whose type is not 1. isCloned() ignores the type.
        return entryBean?.isCloned == true && entryBean?.type != 1
    }

    fun isCloned(): Boolean {
        return entryBean?.isCloned == true
    }

    override fun toString(): String {
        return "AppLabelData(key=$key, entryBean $entryBean,ruleInfo $ruleInfo)"
    }

}
