/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as 32 lowercase hex
 * characters.
 */
package com.zalbevo.smartlock.api.utils;

import java.security.MessageDigest;

/**
 * MD5 of passwords for the API.
 */
public class CyptoUtils {

    public static String getMD5(String str) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The mask turns the signed byte into 0 to 255, so -1 prints as "ff" and not as a
                // negative number; %02x pads values below 16, so 10 becomes "0a".
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
