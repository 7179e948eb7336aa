/*
 * Turns hex text into bytes and decrypts AES/ECB data with a text key, reporting each failure as
 * null instead of throwing.
 */
package com.ixralin.Encrypt;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 解密 (AES/ECB/PKCS5Padding)
 */
public class AESEncrypt {

	/**
	 * 十六进制字符串转字节数组，格式不对时返回 null
	 */
	public static byte[] toByte(String hexString) {
		// Two characters per byte, so "0aFF" gives 0x0A and 0xFF. Odd length, null or a non-hex
		// pair gives null.
		if (hexString == null || hexString.length() % 2 != 0)
			return null;
		byte[] result = new byte[hexString.length() / 2];
		try {
			for (int i = 0; i < result.length; i++)
				result[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}

	/**
	 * 解密失败时返回 null
	 */
	public static byte[] decryptData(String key, byte[] data, int offset, int length) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key's UTF-8 bytes are the AES key itself, so the key text must encode to 16, 24
			// or 32 bytes. Otherwise init throws and null is returned.
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
			return cipher.doFinal(data, offset, length);
		} catch (Exception e) {
			return null;
		}
	}
}
