package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's Policy (only the answer code the stand-in checker uses).
 */
public interface Policy {
    int NOT_LICENSED = 0x0231;
}
