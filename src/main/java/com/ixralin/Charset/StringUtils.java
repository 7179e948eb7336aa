/*
 * Null-safe string checks.
 */
package com.ixralin.Charset;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEquals(String str1, String str2) {
		// Two nulls count as equal; a null and any string do not.
		if (str1 == null)
			return str2 == null;
		return str1.equals(str2);
	}
}
