/*
 * Shows a greeting banner that slides in at the top of the screen, stays for showDurationMs, then
 * slides out and closes. show(String) opens the dialog, sets the text, animates it in and starts
 * HideDelayTask through TaskExecutor. That task sleeps, then posts hide() to the main thread, and
 * the slide-out animation dismisses the dialog and calls WelcomeFinishListener when it ends.
 * Touches are handed on to the activity beneath, and the back key is ignored. The dim amount can
 * come from the RiverSDK.WelcomeDialogAlpha config entry.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.view.BaseDialog;

public class WelcomeDialog extends BaseDialog {

    public static final String TAG = "WelcomeDialog";

    /**
     * HideDelayTask reads this value only when it runs, so setTime must be called before
     * show(String) to take effect.
     */
    private int showDurationMs = 3000;//显示时长 ms

    private RelativeLayout rootLayout;
    private TextView welcomeText;
    private Activity activity;
    private HideDelayTask hideTask;
    private WelcomeFinishListener callback;


    public WelcomeDialog(Activity activity) {
        this(activity, null);
    }

    public WelcomeDialog(Activity activity, WelcomeFinishListener callback) {
        super(activity, ResourceUtils.getStyleId(activity, "g1_welcome_dialog_style"));

        this.activity = activity;
        this.callback = callback;

        // Without a valid config value, the dim set by the dialog style stays.
        applyDimAlpha();

        initView();
        fullScreen();


        setupInsets();


        // A single task instance is reused across repeated show(String) calls.
        hideTask = new HideDelayTask();

    }

    private void setupInsets() {
        // DisplayCutout exists only from API 28, so older devices keep the default window size.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return; // <28 跳过，保持不崩

        final Window window = getWindow();
        window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                if (insets != null) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    // The window is stretched to full size only when the device reports a cutout;
                    // otherwise its attributes are left unchanged.
                    if (cutout != null) {
                        // 把布局窗口改成 MATCH_PARENT
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.gravity = Gravity.CENTER;
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.MATCH_PARENT;


                        // In portrait the content is pushed down by the cutout's safe top inset;
                        // for example, an 80 px inset adds 80 px of top padding. In landscape no
                        // padding is added.
                        if (DisPlayUtil.isScreenPortrait(activity)) {
                            int top = cutout.getSafeInsetTop();
                            window.getDecorView().setPadding(0, top, 0, 0);
                        }

                        window.setAttributes(lp);
                    }
                }
                // 消耗掉已处理的 insets
                return insets.consumeSystemWindowInsets();
            }
        });
    }


    private void initView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_layout_welcome"), null);
        this.setContentView(view);
        rootLayout = view.findViewById(ResourceUtils.getResourceId(activity, "rl_welcome"));
        welcomeText = view.findViewById(ResourceUtils.getResourceId(activity, "tv_welcome"));
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The banner is anchored to the top edge and centred horizontally.
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
    }

    private void scheduleHide() {
        // HideDelayTask runs off the main thread, and hide() starts a view animation, so the call
        // is posted back to the main thread.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }


    private void applyDimAlpha() {
        String textAlpha = GameConfig.getInstance().getSdkConfig().getStringData("RiverSDK.WelcomeDialogAlpha");
        if (!TextUtils.isEmpty(textAlpha)) {
            try {
                float parsedAlpha = Float.parseFloat(textAlpha);
                // A value of "0.5" is applied and "1.5" is ignored; "abc" throws
                // NumberFormatException, which is printed and ignored.
                if (parsedAlpha >= 0f && parsedAlpha <= 1f) {
                    getWindow().setDimAmount(parsedAlpha);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events reach the activity beneath, so the banner does not swallow taps.
        return activity.dispatchTouchEvent(event);
    }

    public void setTime(int showDurationMs) {
        this.showDurationMs = showDurationMs;
    }

    public void show(String username) {
        // Nothing happens when the username is empty or the activity is no longer alive.
        if (StringUtils.isNotEmpty(username)
                && AppUtils.isActivityAlive(activity)) {
            show();
            // The string resource is joined directly to the username, with nothing added in
            // between.
            String welcomeStr = ResourceUtils.getString(activity,"g1_sdk_welcome_back") + username;
            welcomeText.setText(welcomeStr);
            if (rootLayout != null) {
                animateSlide(true);
            }
            if (hideTask != null) {
                // Any earlier submission of the same task is cancelled before it is submitted
                // again, so showing again restarts the countdown.
                TaskExecutor.getInstance().cancel(hideTask);
                TaskExecutor.getInstance().executeAsync(hideTask);
            }
        }
    }

    @Override
    public void hide() {
        // The dialog is not hidden at once. The slide-out starts here and dismissal happens when
        // it ends; if rootLayout is null, nothing happens.
        if (rootLayout != null) {
            animateSlide(false);
        }


    }

    private void animateSlide(final boolean show) {
        TranslateAnimation anim;

        if (!show) {
            // With RELATIVE_TO_PARENT, -1.0 means one full parent height upward. Sliding out moves
            // from 0 to -1, and sliding in moves from -1 to 0.
            anim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, -1.0f
            );
        } else {
            anim = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f
            );
        }

        // Keeps the final position, so after sliding out the banner stays off-screen until the
        // dialog is dismissed.
        anim.setFillAfter(true);

        anim.setDuration(500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the end of the slide-out dismisses and notifies; the end of the slide-in
                // does nothing.
                if (!show) {
                    AppUtils.dismissDialog(WelcomeDialog.this);
                    if (callback != null) {
                        callback.onFinished();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        rootLayout.startAnimation(anim);
    }


    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }


    /**
     * Blocks its executor thread for showDurationMs. If the sleep is interrupted, the stack trace
     * is printed and hide is still scheduled, just sooner.
     */
    private class HideDelayTask implements Runnable {
        public void run() {
            try {
                Thread.sleep(showDurationMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            scheduleHide();
        }
    }

    /**
     * Called once the slide-out animation has ended and the dialog has been dismissed.
     */
    public interface WelcomeFinishListener {
        void onFinished();
    }
}
