/*
 * Has only one method; DefaultLanguageAdapter implements it as an identity mapping.
 */
package com.lanrato.riversdk.global.resource;

/**
 * Maps the configured LANGUAGE code to the SDK language code to use (see SdkUtil's codes).
 */
public interface LanguageAdapter {

    int adaptLanguageCode(int languageCode);
}
