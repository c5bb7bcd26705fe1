/*
 * An identity mapping: every input, unknown codes included, comes back without checks or range
 * limits.
 */
package com.lanrato.riversdk.global.resource;

/**
 * Uses the configured language code as it is.
 */
public class DefaultLanguageAdapter implements LanguageAdapter {

    @Override
    public int adaptLanguageCode(int languageCode) {
        return languageCode;
    }
}
