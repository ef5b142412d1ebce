/*
 * Encrypts a string with DES in ECB mode with PKCS5 padding and returns Base64 text, and decode
 * reverses it. Each call builds a new cipher from the same fixed key, so text from encode decodes
 * with decode.
 */
package com.ixvoro.lvyeyuan.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密解密（保存的登录密码），密文为 Base64 文本
 */
public class DESUtil {

	private static final String KEY = "lvy#2016";

	private static Cipher getCipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of the key's UTF-8 form, and a key shorter than 8
		// bytes makes the constructor throw.
		cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return cipher;
	}

	/** 加密 */
	public static String encode(String data) throws Exception {
		byte[] bytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/** 解密 */
	public static String decode(String data) throws Exception {
		byte[] bytes = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
		return new String(bytes, "UTF-8");
	}
}
