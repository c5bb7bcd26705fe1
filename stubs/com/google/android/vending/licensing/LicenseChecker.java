package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing library's LicenseChecker, which asks the Play licence server.
 * This one always refuses: checkAccess answers dontAllow(Policy.NOT_LICENSED).
 */
public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /**
     * Calls back at once on the caller's thread, unlike the real check, which is asynchronous.
     */
    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
