/*
 * Treats null or a string that trims to nothing as empty, and decodes bytes as UTF-8, giving an
 * empty string for null.
 */
package com.zalbevo.smartlock.utils;

import java.nio.charset.Charset;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String byte2String(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, Charset.forName("UTF-8"));
    }
}
