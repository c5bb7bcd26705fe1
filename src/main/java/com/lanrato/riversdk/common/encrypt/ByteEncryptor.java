/*
 * Encodes bytes as one-line Base64 text with no key and no randomness; for example, 20 bytes give
 * 28 characters.
 */
package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

/**
 * Turns bytes into transport text: Base64 without line breaks. The same bytes always give the
 * same text, so stored and fresh values can be compared in this form.
 */
public class ByteEncryptor {

    private ByteEncryptor() {
    }

    public static String encrypt(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
