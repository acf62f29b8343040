// Stand-in for the vendor util kit's pinyin calls (util.FeatureUtil.toPinyin, getSpelling); hands on
// to the served pinyin4j library.
package util

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

/**
 * Pinyin of Chinese characters (lower case, no tones), for sorting and searching app labels; any
 * other character stands for itself.
 */
object FeatureUtil {
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    fun toPinyin(c: Char): String =
        PinyinHelper.toHanyuPinyinStringArray(c, format)?.firstOrNull() ?: c.toString()

    @JvmStatic
    fun getSpelling(c: Char): String = toPinyin(c)

    fun toPinyin(str: String, separator: String): String =
        str.map { toPinyin(it) }.joinToString(separator)
}
