package com.mrljdx.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native security library (libsecurity, JNI {@code nativeAes}): the same call
 * done with javax.crypto. AES/CBC/PKCS5Padding with the key bytes (UTF-8) used as key and IV.
 * mode 0 encrypts the text and returns Base64 (no line breaks); mode 1 takes such Base64 and
 * returns the text. Any failure (bad key, bad input) returns "".
 */
public class SecurityUtils {

    public static final int MODE_ENCRYPT = 0;
    public static final int MODE_DECRYPT = 1;

    private SecurityUtils() {
    }

    public static String nativeAes(String text, String key, int mode) {
        if (text == null || key == null) {
            return "";
        }
        try {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
                System.err.println("SecurityUtils.nativeAes: key must be 16, 24 or 32 bytes");
                return "";
            }
            byte[] iv = new byte[16];
            System.arraycopy(keyBytes, 0, iv, 0, 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            if (mode == MODE_ENCRYPT) {
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
                byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
                return Base64.getEncoder().encodeToString(out);
            } else if (mode == MODE_DECRYPT) {
                byte[] in = Base64.getMimeDecoder().decode(text.trim());
                cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
                return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
            }
            System.err.println("SecurityUtils.nativeAes: unknown mode " + mode);
        } catch (Exception e) {
            System.err.println("SecurityUtils.nativeAes failed: " + e);
        }
        return "";
    }
}
