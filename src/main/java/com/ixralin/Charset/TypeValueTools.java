/*
 * Lenient converters from text to numbers that return the caller's default instead of throwing.
 * Null, empty and unparsable input all yield defVal; for example, toInt("12a", 7) returns 7.
 */
package com.ixralin.Charset;

/**
 * 对象转化工具
 */
public class TypeValueTools {

    public static int toInt(String obj, int defVal) {

        try {
            if (obj == null || "".equals(obj)) {
                return defVal;
            }
            return Integer.parseInt(obj);
        } catch (Exception ex) {
            return defVal;
        }
    }

    /**
     * Parses the text of obj as a boolean and maps it to 1 or 0. Boolean.parseBoolean accepts only
     * "true", ignoring case, so "yes" gives 0, while null or "" fall back to defVal. For example,
     * (null, true) gives 1.
     */
    public static int toInt(Object obj, boolean defVal) {

        boolean b = defVal;

        try {
            if (obj != null && !"".equals(obj)) {
                b = Boolean.parseBoolean(obj.toString());
            }
        } catch (Exception ex) {
        }

        return (!b) ? 0 : 1;
    }

    public static double toDouble(String obj, double defVal) {

        try {
            if (obj == null || "".equals(obj)) {
                return defVal;
            }
            return Double.parseDouble(obj);
        } catch (Exception ex) {
            return defVal;
        }
    }

    public static float toFloat(String obj, float defVal) {

        try {
            if (obj == null || "".equals(obj)) {
                return defVal;
            }
            return Float.parseFloat(obj);
        } catch (Exception ex) {
            return defVal;
        }
    }

    /**
     * Returns a boxed Long; both the default and the parsed value are autoboxed.
     */
    public static Long toLong(String obj, long defVal) {

        try {
            if (obj == null || "".equals(obj)) {
                return defVal;
            }
            return Long.parseLong(obj);
        } catch (Exception ex) {
            return defVal;
        }
    }

    /**
     * Out-of-range input such as "40000" makes parseShort throw NumberFormatException, so defVal
     * is returned.
     */
    public static short toShort(String obj, short defVal) {

        try {
            if (obj == null || "".equals(obj)) {
                return defVal;
            }
            return Short.parseShort(obj);
        } catch (Exception ex) {
            return defVal;
        }
    }
}
