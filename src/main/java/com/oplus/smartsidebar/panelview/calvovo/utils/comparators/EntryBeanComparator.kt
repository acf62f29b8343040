/*
 * Sorts EntryBean items for an alphabetical index. Each side is wrapped in a Bean that derives a
 * first character, a type and an index category from its label, and the two are ranked by
 * category, then type, then label. Letter and Chinese labels get an uppercase letter category,
 * Chinese through FeatureUtil.toPinyin. Digits and other characters stay under '#', which always
 * sorts after the letter categories.
 */
package com.oplus.smartsidebar.panelview.calvovo.utils.comparators

import util.FeatureUtil
import android.text.TextUtils
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.EntryBean
import java.text.Collator
import java.util.Locale

class EntryBeanComparator : Comparator<EntryBean> {
    /**
     * Chinese-locale collator, used only when both labels start with a Chinese character.
     */
    private val mCollator = Collator.getInstance(Locale.CHINA)
    override fun compare(o1: EntryBean?, o2: EntryBean?): Int {
        val itemBean1 = Bean(o1)
        val itemBean2 = Bean(o2)
        // Equal labels return 0 before any classification; a null bean counts as an empty label.
        if (TextUtils.equals(itemBean1.label, itemBean2.label)) {
            return 0
        }
        val category1: Char
        val category2: Char
        if (itemBean1.category == itemBean2.category) {
            if (itemBean1.type == itemBean2.type) {
                return if (itemBean1.type == TYPE_CHINESE) {
                    mCollator.compare(itemBean1.label, itemBean2.label)
                } else {
                    itemBean1.label.compareTo(itemBean2.label, true)
                }
            }
            // Same category but different type lets the type codes decide. In category 'A', a
            // Latin label such as "apple" (type 1) sorts before a Chinese label whose pinyin
            // initial is 'a' (type 2). Under '#', numbers (3) come before others (4).
            category1 = itemBean1.type.toChar()
            category2 = itemBean2.type.toChar()
        } else {
            // '#' is checked before the subtraction so that it lands last, because as a raw char
            // it would sort before 'A'.
            if (itemBean1.category == OTHER) {
                return 1
            }
            if (itemBean2.category == OTHER) {
                return -1
            }
            category1 = itemBean1.category
            category2 = itemBean2.category
        }
        return category1 - category2
    }

    @Suppress("UNUSED")
    class Bean(bean: EntryBean?) {
        var category: Char = OTHER
        val label: String
        var first: Char
        val type: Int

        init {
            label = bean?.label ?: ""
            first = if (label.isNotEmpty()) {
                var i = 0
                var end: Int = label.length - 1
                var trimStart = false
                // Trims characters up to ' ' from both ends, as String.trim does. An all-blank
                // label leaves an empty string, for which getFirstChar falls back to '0'.
                while (i <= end) {
                    val match: Boolean = label[if (!trimStart) i else end] <= ' '
                    if (!trimStart) {
                        if (!match) {
                            trimStart = true
                        } else {
                            i++
                        }
                    } else {
                        if (!match) {
                            break
                        }
                        end--
                    }
                }
                getFirstChar(label.subSequence(i, end + 1).toString())
            } else {
                '0'
            }
            // Classifies by the first character. An empty or blank label yields '0', so it counts
            // as a number and keeps category '#'.
            type = getLetterType(first)
            when (type) {
                TYPE_CHINESE -> {
                    first = FeatureUtil.toPinyin(first)[0]
                    category = first.uppercaseChar()
                }
                TYPE_LETTER -> {
                    category = first.uppercaseChar()
                }
                TYPE_NUMBER -> {
                }
                TYPE_OTHER -> {
                }
            }
        }

        private fun getFirstChar(label: String): Char {
            var firstChar = '0'
            try {
                var index = 0
                while (index < label.length - 1) {
                    if (!sRTLCharacters.contains(label[index])) {
                        break
                    }
                    index++
                }
                firstChar = label[index]
            } catch (ignored: Exception) {
                DebugLog.d(TAG, "getFirstChar trim = $label ")
            }
            return firstChar
        }
    }

    companion object {
        const val OTHER = '#'
        private const val TAG = "EntryBeanComparator"
        val TYPE_LETTER = 1
        val TYPE_CHINESE = 2
        val TYPE_NUMBER = 3
        val TYPE_OTHER = 4
        private val sRTLCharacters =
            hashSetOf('\u202A', '\u202B', '\u202C', '\u202D', '\u202E', '\u200E', '\u200F', '\u00A0')
        private var sInstance: EntryBeanComparator? = null

        /**
         * Created on first access and reused afterwards.
         */
        val default: EntryBeanComparator?
            get() {
                if (sInstance == null) {
                    sInstance = EntryBeanComparator()
                }
                return sInstance
            }

        private fun isNum(c: Char): Boolean {
            return Character.isDigit(c)
        }

        private fun isLetter(c: Char): Boolean {
            return c.isLetter()
        }

        fun getLetterType(c: Char): Int {
            // Chinese is tested first by code point range, because these ideographs also pass
            // isLetter.
            return if (c in '\u4E00'..'\u9FA5') {
                TYPE_CHINESE
            } else if (isNum(c)) {
                TYPE_NUMBER
            } else if (isLetter(c)) {
                TYPE_LETTER
            } else {
                TYPE_OTHER
            }
        }
    }
}
