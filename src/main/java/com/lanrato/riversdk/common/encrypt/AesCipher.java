/*
 * Encrypts and decrypts short strings under a shared key string with AES in CBC mode. encrypt
 * draws a random IV, puts it in front of the cipher text and Base64-encodes the whole; decrypt
 * splits the first 16 bytes back off as the IV. Both derive the key through keySpec, so the same
 * key string must be passed to both. Both log failures and answer null instead of throwing.
 */
package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) under a key string. The 16-byte AES key is the MD5 digest of the key
 * string. The text form is Base64 (no line breaks) of a fresh random IV followed by the cipher
 * text; its alphabet has no '-' or ',', so it fits the stored "name-value," account list.
 */
public class AesCipher {

    private static final String TAG = "AesCipher";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * AES block size, and also the length of the IV prefix in the encoded text.
     */
    private static final int IV_LENGTH = 16;

    private AesCipher() {
    }

    public static String encrypt(String value, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on each call makes two encryptions of the same value differ, so results
            // cannot be compared as text.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Example: "abc" is 3 bytes and is padded to one 16-byte block, so out is 32 bytes and
            // the Base64 text is 44 characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            LogHelper.e(TAG, "encrypt failed: " + e);
            return null;
        }
    }

    /**
     * Returns null when the text is not something encrypt made under this key.
     */
    public static String decrypt(String value, String key) {
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Text whose decoded form is shorter than 16 bytes fails here with
            // IllegalArgumentException and so gives null.
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, IV_LENGTH));
            // A wrong key or changed bytes usually fail the padding check here and give null.
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogHelper.e(TAG, "decrypt failed: " + e);
            return null;
        }
    }

    private static SecretKeySpec keySpec(String key) {
        return new SecretKeySpec(SignEncryptor.md5(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
