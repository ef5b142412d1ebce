/*
 * Converts Chinese text to pinyin through the Pinyin library: the full spelling, the first letter
 * of each syllable, or just the first letter.
 */
package com.ixvoro.lvyeyuan.util;

import com.github.promeg.pinyinhelper.Pinyin;

public class PinYinUtil {

    /**
     * 获取中文汉字的拼音
     */
    public static  String getPinYin(String Chinese) {
        String result = Pinyin.toPinyin(Chinese, "");
        return result;
    }

    /**
     * 获取中文汉字的拼音首字母
     */
    public static String getPinYinJp(String Chinese) {
        // "@" separates the syllables, so splitting on it and taking each piece's first character
        // gives the initials. Every piece must be non-empty.
        String result = Pinyin.toPinyin(Chinese,"@");
        String[] Pinyins = result.split("@");
        result = "";
        for (String pinyin:Pinyins){
            result = result+String.valueOf(pinyin.charAt(0));
        }
        return result;
    }

    /**
     * 根据单个汉字获取其拼音首字母
     */
    public static String getPinYinHeader(String hanzi) {
        // Takes the first character of the whole pinyin string, so the input must be non-empty or
        // charAt(0) throws.
        return String.valueOf(Pinyin.toPinyin(hanzi,"").charAt(0));
    }
}
