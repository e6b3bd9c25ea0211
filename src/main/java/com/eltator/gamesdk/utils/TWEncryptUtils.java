/*
 * Hashes a string's UTF-8 bytes with MessageDigest and returns the digest as lowercase hex, using
 * MD5 when no algorithm is given. Null, empty or whitespace-only input returns null rather than a
 * hash. An unknown algorithm prints the exception and also returns null.
 */
package com.eltator.gamesdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class TWEncryptUtils {

    private static String encrypt(String message, String algorithm) {
        if (message == null || message.trim().length() == 0) {
            return null;
        }

        if (algorithm == null || algorithm.trim().length() == 0) {
            algorithm = "MD5";
        }

        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.reset();
            digest.update(message.getBytes(StandardCharsets.UTF_8));
            return hex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String hex(byte[] arr) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arr.length; ++i) {
            // OR-ing 0x100 always yields three hex digits, so characters 1 to 3 are exactly two,
            // zero-padded. For example, byte 0x0A gives "10a" and appends "0a".
            sb.append(Integer.toHexString((arr[i] & 0xFF) | 0x100), 1, 3);
        }
        return sb.toString();
    }

    public static String md5(String str) {
        return encrypt(str, "md5");
    }

    public static String sha(String str) {
        return encrypt(str, "sha");
    }

}
