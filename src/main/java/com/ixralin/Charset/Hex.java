/*
 * Formats bytes as uppercase hex, two characters per byte.
 */
package com.ixralin.Charset;

/**
 * 十六进制转换
 */
public class Hex {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String byte2HexStr(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Masking before shifting stops sign extension, so byte -1 gives F and then F.
			sb.append(DIGITS[(b[i] & 0xf0) >> 4]);
			sb.append(DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}
}
