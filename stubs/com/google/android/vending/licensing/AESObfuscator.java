package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's AESObfuscator (a type only: the stand-in checker caches no answers).
 */
public class AESObfuscator implements Obfuscator {

    /**
     * All three arguments are ignored here, while the real one derives its AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
