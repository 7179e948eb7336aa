/*
 * Serializes a function name and a parameter map into one request string, escaping the values but
 * not the keys.
 */
package com.ixralin.java.Util;

import java.util.Map;

/**
 * 生成发往云端的请求数据：
 * &lt;request funName="..."&gt;&lt;params key="value" .../&gt;&lt;/request&gt;
 */
public class XMLProduct {

	public static String packageParmasData(String funName, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<request funName=\"").append(escape(funName)).append("\"><params");
		if (params != null) {
			// Keys are written unescaped, so each must already be a valid attribute name.
			// Attribute order follows the map's iteration order, and a null value is written as
			// the text null. For example, power mapped to 1 under control gives <request
			// funName="control"><params power="1"/></request>.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				sb.append(' ').append(entry.getKey()).append("=\"")
						.append(escape(String.valueOf(entry.getValue()))).append('"');
			}
		}
		sb.append("/></request>");
		return sb.toString();
	}

	private static String escape(String value) {
		if (value == null)
			return "";
		// The & is replaced first so the entities added after it are not escaped twice: "1 Main St
		// & Co" becomes "1 Main St &amp; Co".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
