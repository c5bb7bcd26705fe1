/*
 * Hashes strings with MD5 for request signing and gives the raw digest to AesCipher as its key;
 * encrypt is md5 followed by toHex.
 */
package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs request parameters: the lower-case hex MD5 digest of the UTF-8 bytes of the sign string.
 */
public class SignEncryptor {

    private SignEncryptor() {
    }

    public static String encrypt(String source) {
        return toHex(md5(source.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Package-private so that AesCipher can use the raw 16-byte digest.
     */
    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is part of every Java platform.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask after the shift removes sign extension. Byte 0xFF is -1, -1 >> 4 is still
            // -1, and & 0xf makes it 15, so it prints "ff". A digest always gives 32 characters.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16));
            sb.append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
