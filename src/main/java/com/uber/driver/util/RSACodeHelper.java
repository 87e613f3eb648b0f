/*
 * Lazily creates one 1024-bit RSA key pair and keeps it in a static field, so every instance
 * shares the same pair for the life of the process.
 */
package com.uber.driver.util;

import android.content.Context;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public class RSACodeHelper {
    /** Made once per process: every LoginCacheUtil asks for it. */
    static KeyPair keyPair;

    public synchronized void initKey(Context context) {
        // Once a pair exists, later calls return at once and keep it.
        if (keyPair != null) {
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keyPair = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            // If RSA is unavailable, the failure is only printed and keyPair stays null, so a
            // later call tries again.
            e.printStackTrace();
        }
    }
}
