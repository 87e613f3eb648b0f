/*
 * Hashes a byte array with MD5 and renders the 16-byte digest as 32 lowercase hex characters.
 */
package com.uber.driver.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String getMD5(byte[] source) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source)) {
                // %02x treats a byte as unsigned, two digits wide: byte -1 becomes ff and 10
                // becomes 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this unchecked rethrow is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
