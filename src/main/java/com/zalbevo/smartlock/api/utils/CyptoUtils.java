package com.zalbevo.smartlock.api.utils;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * MD5 of passwords for the API, and a DES cipher for what the app keeps on the phone.
 */
public class CyptoUtils {

    public static String getMD5(String str) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * DES (CBC, PKCS5) of data under the first eight bytes of key, as Base64 text.
     */
    public static String encode(String key, String data) {
        return Base64.encodeToString(des(Cipher.ENCRYPT_MODE, key, data.getBytes()), Base64.NO_WRAP);
    }

    private static byte[] des(int mode, String key, byte[] data) {
        try {
            byte[] keyBytes = new byte[8];
            byte[] given = key.getBytes("UTF-8");
            System.arraycopy(given, 0, keyBytes, 0, Math.min(8, given.length));
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(keyBytes));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
