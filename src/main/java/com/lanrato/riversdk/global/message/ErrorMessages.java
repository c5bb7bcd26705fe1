/*
 * Holds only string keys; each constant's value equals its own name.
 */
package com.lanrato.riversdk.global.message;

/**
 * Keys of the developer tips registered in MessageRegistry.
 */
public class ErrorMessages {
    public static final String PACKAGE_NAME_TIP = "PACKAGE_NAME_TIP";
    public static final String SIGNATURE_ERROR = "SIGNATURE_ERROR";
    public static final String GOOGLE_FRAMEWORK_TIP = "GOOGLE_FRAMEWORK_TIP";
}
