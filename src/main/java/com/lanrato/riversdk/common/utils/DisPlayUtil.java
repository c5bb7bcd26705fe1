/*
 * Screen helpers: the orientation from the activity's configuration, and conversion from dp to
 * pixels.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen orientation and size units.
 */
public class DisPlayUtil {

    private DisPlayUtil() {
    }

    public static boolean isScreenPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Converts dp to pixels for this screen's density (rounded).
     */
    public static int toDp(Context context, int dp) {
        // Adding 0.5 before the int cast rounds the result: 10 dp at density 2.75 is 27.5, plus
        // 0.5 is 28.0, which gives 28 pixels.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
