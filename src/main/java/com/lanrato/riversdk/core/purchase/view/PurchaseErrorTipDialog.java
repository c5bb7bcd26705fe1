/*
 * Builds the tip's view in code in onCreate from the fields the setters filled, so setText and
 * setButtonText take effect only if called before the dialog is first shown. The one button always
 * dismisses first. Only the GOOGLE_LACK_PERM type then starts the system app-details screen for
 * the Play Store package, and a failure to start it is logged, not thrown.
 */
package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * A purchase error tip: the text and one button in the theme colour. The button closes the tip;
 * for GOOGLE_LACK_PERM it also opens the Play Store app's settings, where its permissions are
 * granted. Create and show it on the main thread.
 */
public class PurchaseErrorTipDialog extends Dialog {
    private static final String TAG = "PurchaseErrorTipDialog";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public enum Type {
        NORMAL,
        GOOGLE_LACK_PERM
    }

    private final Activity activity;
    private final int themeColor;
    private final Type type;
    private String text;
    private String buttonText;

    public PurchaseErrorTipDialog(Activity activity, int themeColor) {
        this(activity, themeColor, Type.NORMAL);
    }

    public PurchaseErrorTipDialog(Activity activity, int themeColor, Type type) {
        super(activity);
        this.activity = activity;
        this.themeColor = themeColor;
        // A null type becomes NORMAL, so the click handler never sees null.
        this.type = type == null ? Type.NORMAL : type;
    }

    public PurchaseErrorTipDialog setText(String text) {
        this.text = text;
        return this;
    }

    public PurchaseErrorTipDialog setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView below, because the framework rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels, truncated: density 2.0 gives 32 px, and density 2.625 gives 42
        // px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView);

        Button button = new Button(activity);
        // A null or empty button text falls back to the r1_gp_confirm string resource.
        button.setText(TextUtils.isEmpty(buttonText) ? ResourceUtils.getString(activity, "r1_gp_confirm") : buttonText);
        button.setBackgroundColor(themeColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the tip is gone even if the settings screen fails to
                // open.
                dismiss();
                if (type == Type.GOOGLE_LACK_PERM) {
                    openPlayStoreSettings();
                }
            }
        });
        layout.addView(button);
        setContentView(layout);
    }

    private void openPlayStoreSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + PLAY_STORE_PACKAGE));
            activity.startActivity(intent);
        } catch (Exception e) {
            LogHelper.e(TAG, "open Play Store settings failed: " + e);
        }
    }
}
