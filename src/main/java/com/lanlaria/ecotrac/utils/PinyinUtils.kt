/*
 * Shares one lowercase, toneless pinyin format across calls and joins each character's pinyin with
 * no separator, so 中国 becomes zhongguo.
 */
package com.lanlaria.ecotrac.utils

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

object PinyinUtils {
    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /**
     * 汉字转为全拼（无声调），其他字符原样保留
     */
    @JvmStatic
    fun getPinyin(s: String): String {
        val sb = StringBuilder()
        for (c in s) {
            val pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format)
            // Non-Han characters give null and are kept; for a character with several readings,
            // only the first listed is used.
            if (pinyins.isNullOrEmpty()) sb.append(c) else sb.append(pinyins[0])
        }
        return sb.toString()
    }
}
