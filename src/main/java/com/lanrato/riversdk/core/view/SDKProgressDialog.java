/*
 * Shows an indeterminate ProgressBar as the only content of a dialog whose window background is
 * cleared. It keeps its activity so that showDialog can check it before showing.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.utils.AppUtils;

/**
 * A spinner over a transparent window while the SDK waits for an answer. Back and outside
 * touches do not close it; the code that opened it dismisses it.
 */
public class SDKProgressDialog extends BaseDialog {

    /**
     * Kept only for the liveness check in showDialog.
     */
    private final Activity activity;

    public SDKProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setContentView(new ProgressBar(activity));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Both are turned off, so the dialog stays until the code that opened it calls dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the dialog unless its activity is finishing or gone. Call on the main thread.
     */
    public void showDialog() {
        // Showing a dialog on a finishing or destroyed activity can throw
        // WindowManager.BadTokenException. The check skips show in that case, and nothing tells
        // the caller.
        if (AppUtils.isActivityAlive(activity)) {
            show();
        }
    }
}
