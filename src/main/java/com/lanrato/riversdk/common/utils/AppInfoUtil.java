/*
 * Reads the host app's label, signing-certificate hash and launcher activity through the
 * PackageManager of the given context. Each method stands alone. The hash and launcher lookups
 * answer "" instead of null when the data is missing.
 */
package com.lanrato.riversdk.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.security.MessageDigest;

/**
 * Facts about the host app, read from the PackageManager.
 */
public class AppInfoUtil {

    private static final String TAG = "AppInfoUtil";

    private AppInfoUtil() {
    }

    /**
     * The app's label.
     */
    public static String getAppName(Context context) {
        // loadLabel gives a CharSequence, which String.valueOf turns into plain text.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * The key hash Facebook asks for: Base64 of the SHA-1 of the app's first signing certificate;
     * "" when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getFacebookKeyHash(Context context) {
        try {
            // GET_SIGNATURES is deprecated on newer API levels, which is why the warning is
            // suppressed.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // "SHA" is the standard algorithm name for SHA-1, so the digest is 20 bytes and its
            // Base64 text is 28 characters.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogHelper.w(TAG, "getFacebookKeyHash failed: " + e);
            return "";
        }
    }

    /**
     * The class name of the app's launcher activity; "" when it has none.
     */
    public static String getLauncherActivity(Context context) {
        // getLaunchIntentForPackage gives null when the app has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = intent == null ? null : intent.getComponent();
        return component == null ? "" : component.getClassName();
    }
}
