/*
 * Maps text to a stable name, the hex MD5 of its UTF-8 bytes, so equal texts always give equal
 * names.
 */
package com.tencent.ttpic.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable names for cached files.
 */
public class HashUtil {

    /**
     * The MD5 digest of the text in lower-case hex.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking yields 0..255, so each byte prints as two digits, e.g. -1 as "ff"; the
                // name is 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        }
    }
}
