/*
 * Turns a string into the lowercase hex form of the MD5 digest of its UTF-8 bytes: two characters
 * per byte, 32 in all.
 */
package com.sy.sdk.utls;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptionUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Hex MD5 of the UTF-8 bytes of s. */
    public static String getMD5(String s) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digest = md.digest(s.getBytes(Charset.forName("UTF-8")));
        char[] out = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            // The high nibble comes first, and the mask after the shift removes sign extension, so
            // byte -91 (0xA5) gives 'a' then '5'.
            out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[digest[i] & 0x0f];
        }
        return new String(out);
    }
}
