/*
 * Base dialog whose two constructors both drop the title bar; fullScreen adds window flags and
 * system UI visibility so the dialog keeps the bars hidden while it is open.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the SDK's dialogs: a title-less Dialog on an activity that can go full screen
 * (immersive) so it does not bring back the bars a full-screen game hides.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Activity activity) {
        super(activity);
        // requestWindowFeature has to come before any content is set, so it runs here, ahead of
        // any subclass's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public BaseDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Hides the status and navigation bars while the dialog shows (sticky immersive). The window's
     * size and gravity stay as the dialog set them.
     */
    public void fullScreen() {
        Window window = getWindow();
        // With no window there is nothing to change, and the call does nothing.
        if (window == null) {
            return;
        }
        // FLAG_FULLSCREEN hides the status bar on the window itself. The decor view flags below
        // also hide navigation and keep the layout stable when the bars come back for a moment
        // after a swipe.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
