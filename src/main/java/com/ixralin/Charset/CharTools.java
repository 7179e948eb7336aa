/*
 * Small static helpers for copying bytes, printing a digest as hex, and UTF-8 URL encoding and
 * decoding.
 */
package com.ixralin.Charset;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 字符处理工具
 */
public class CharTools {

	/**
	 * The argument order differs from System.arraycopy: destination first, then source, then the
	 * destination and source offsets.
	 */
	public static void Memcpy(byte[] dest, byte[] src, int destPos, int srcPos, int len) {
		System.arraycopy(src, srcPos, dest, destPos, len);
	}

	public static String md5BytesToString(byte[] md5) {
		return Hex.byte2HexStr(md5);
	}

	/**
	 * Null or empty input gives an empty string, and form encoding turns a space into +.
	 */
	public static String Utf8URLEncode(String text) {
		if (StringUtils.isEmpty(text))
			return "";
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static String Utf8URLDecode(String text) {
		if (StringUtils.isEmpty(text))
			return "";
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
