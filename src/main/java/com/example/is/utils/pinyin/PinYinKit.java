/*
 * Converts text to uppercase, toneless pinyin through pinyin4j, either as full readings or as one
 * initial per character. Both converters walk the input one char at a time and ask pinyin4j for
 * that char's readings in the format from getDefaultOutputFormat. Chars with no reading are kept
 * unchanged, and all whitespace is stripped at the end. isChinese is a code-point range check that
 * getPingYin uses to decide whether to add its marker.
 */
package com.example.is.utils.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinKit {


    private static HanyuPinyinOutputFormat getDefaultOutputFormat() {
        HanyuPinyinOutputFormat hanyuPinyinOutputFormat = new HanyuPinyinOutputFormat();
        hanyuPinyinOutputFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        hanyuPinyinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // With this setting, ü is written as "u:", for example "LU:".
        hanyuPinyinOutputFormat.setVCharType(HanyuPinyinVCharType.WITH_U_AND_COLON);
        return hanyuPinyinOutputFormat;
    }

    public static String getPingYin(String str) throws
            BadHanyuPinyinOutputFormatCombination {
        String tempPinying = "";
        char lastC = 0;
        for (char c : str.toCharArray()) {

            if (lastC != 0) {
                if (isChinese(lastC) || isChinese(c)) {
                    tempPinying += "";
                }
            }
            // A polyphonic character contributes only the first reading pinyin4j returns, and a
            // new format object is built for each char.
            String[] pinyingStrs = PinyinHelper.toHanyuPinyinStringArray(c,
                    getDefaultOutputFormat());
            if (pinyingStrs != null) {
                tempPinying += pinyingStrs[0];
            } else {
                tempPinying += c;
            }

            // The marker is added only after the very first char, and only when that char is
            // outside isChinese's range. For example, "A李" becomes "AZZZZZLI", while "李A" becomes
            // "LIA".
            if (lastC == 0 && !isChinese(c)) {
                tempPinying += "ZZZZZ";
            }
            lastC = c;
        }
        tempPinying = tempPinying.replaceAll("\\s+", "");

        return tempPinying;
    }

    public static String getFirstPingYin(String str) throws
            BadHanyuPinyinOutputFormatCombination {
        StringBuilder tempPinying = new StringBuilder();
        for (char c : str.toCharArray()) {
            String[] pinyingStrs = PinyinHelper.toHanyuPinyinStringArray(c,
                    getDefaultOutputFormat());
            if (pinyingStrs != null) {
                // Keeps the first letter of the first reading. For example, "张 三" builds "Z S",
                // which becomes "ZS" once whitespace is removed.
                tempPinying.append(pinyingStrs[0].substring(0, 1));
            } else {
                tempPinying.append(c);
            }
        }

        tempPinying = new StringBuilder(tempPinying.toString().replaceAll("\\s+", ""));
        return tempPinying.toString();
    }

    /**
     * Inclusive range U+4E00 to U+9FA5. Ideographs outside it, as well as punctuation, return
     * false.
     */
    public static boolean isChinese(char c) {

        return (c >= 0x4E00 && c <= 0x9FA5);// 根据字节码判断

    }

}
