package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's Obfuscator (a type only).
 */
public interface Obfuscator {
}
