/*
 * Tests whether an asset path can be opened by opening and closing it; the stream's content is
 * never read.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Checks on the app's assets.
 */
public class AssetUtils {

    private AssetUtils() {
    }

    /**
     * True when the asset file at assetPath (e.g. "faq/abc/en-US/index.html") can be opened.
     */
    public static boolean exists(Context context, String assetPath) {
        try {
            InputStream in = context.getAssets().open(assetPath);
            in.close();
            return true;
        } catch (IOException e) {
            // A missing asset and a failed close both give false.
            return false;
        }
    }
}
