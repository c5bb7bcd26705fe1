/*
 * Reports one of three outcomes, each carrying the library's integer code.
 */
package com.lanrato.riversdk.core;

/**
 * Result of a LicenseVerifier check; the codes are the licensing library's, unchanged.
 */
public interface LicenseCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
