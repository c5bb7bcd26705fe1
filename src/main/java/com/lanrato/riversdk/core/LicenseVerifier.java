/*
 * Runs a license check through the Play licensing library and relays each of its three outcomes to
 * a caller-supplied LicenseCallback. The constructor builds the checker once, from a salt, the
 * app's license key, and the device and package ids held by GameConfig. After that, verify may be
 * called to start a check.
 */
package com.lanrato.riversdk.core;

import android.content.Context;

import com.lanrato.riversdk.core.model.GameConfig;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseVerifier {
    private LicenseChecker checker;

    /**
     * The policy's cached responses are AES-encrypted with a key built from the salt, package name
     * and device id, so the same three values are needed to read earlier cached responses back.
     */
    public LicenseVerifier(Context context, byte[] salt, String licenseKey) {
        String deviceId = GameConfig.getInstance().getDeviceId();
        String packageName = GameConfig.getInstance().getPackageName();
        AESObfuscator obfuscator = new AESObfuscator(salt, packageName, deviceId);
        ServerManagedPolicy policy = new ServerManagedPolicy(context, obfuscator);
        checker = new LicenseChecker(context, policy, licenseKey);
    }

    public void verify(final LicenseCallback callback) {
        // With no callback there is nobody to report to, so no check is started.
        if (callback == null) {
            return;
        }
        checker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                callback.allow(reason);
            }

            @Override
            public void dontAllow(int reason) {
                callback.dontAllow(reason);
            }

            @Override
            public void applicationError(int errorCode) {
                callback.applicationError(errorCode);
            }
        });
    }
}
