/*
 * Converts Chinese text to pinyin for contact sorting through one lazily created shared instance.
 */
package com.ixvoro.lvyeyuan.contacts;

import com.ixvoro.lvyeyuan.util.PinYinUtil;

/**
 * 汉字转拼音（通讯录按首字母排序用），转换由 util.PinYinUtil 完成
 */
public class CharacterParser {

	private static CharacterParser instance;

	/**
	 * Synchronized, so two first calls at the same time still create a single instance.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** 整个字符串的拼音，如 "张三" → "ZHANGSAN"；非汉字原样保留 */
	public String getSelling(String chs) {
		return PinYinUtil.getPinYin(chs);
	}
}
