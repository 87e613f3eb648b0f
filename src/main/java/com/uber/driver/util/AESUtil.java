/*
 * encrypt and decrypt are inverses: decrypt takes the first 16 decoded bytes as the IV and
 * decrypts the rest with the key derived the same way. Both build their Cipher through cipher().
 */
package com.uber.driver.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a 128-bit key taken from the MD5 of the given key string. The random IV is put
 * before the cipher text, and the whole is Base64 text.
 */
public class AESUtil {

    public static String encrypt(String key, String text) throws Exception {
        byte[] iv = new byte[16];
        // A new IV on each call means the same text and key give different output every time.
        new SecureRandom().nextBytes(iv);
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
        // Layout is 16 IV bytes, then the cipher bytes; a 5-byte text pads to one 16-byte block,
        // giving 32 bytes and 44 Base64 characters.
        byte[] data = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, data, 0, iv.length);
        System.arraycopy(encrypted, 0, data, iv.length, encrypted.length);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String data) throws Exception {
        byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, java.util.Arrays.copyOf(bytes, 16));
        // A wrong key or changed data usually fails the padding check and throws; data shorter
        // than 16 bytes throws too.
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), "UTF-8");
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // An MD5 digest is always 16 bytes, so the key is AES-128.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
