/*
 * Turns Chinese text into plain lowercase pinyin with pinyin4j, one character at a time.
 */
package example.teach.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class HanziToPinyin {

    /**
     * 汉字转为拼音（小写、无声调），全角符号换成对应的 ASCII 字符，其他非 ASCII 字符去掉
     */
    public static String cn2Spell(String chinese) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        // A null input throws NullPointerException here.
        for (char c : chinese.toCharArray()) {
            // Full-width forms map to ASCII by the fixed offset, e.g. '！' U+FF01 becomes '!'
            // U+0021.
            if (c >= 0xFF01 && c <= 0xFF5E) c -= 0xFEE0;
            String[] spell = null;
            if (c > 128) {
                try {
                    spell = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            // Polyphonic characters take their first reading, and characters above 128 with no
            // reading are dropped. For example, "中a1" gives "zhonga1".
            if (spell != null && spell.length > 0) sb.append(spell[0]); else if (c < 128) sb.append(c);
        }
        return sb.toString();
    }
}
