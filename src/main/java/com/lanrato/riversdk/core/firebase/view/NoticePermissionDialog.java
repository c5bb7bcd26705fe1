/*
 * Builds a one-button dialog from a Builder, looking up its layout and views by resource name at
 * run time, and hands the outcome to the builder's callback. The Builder is kept by reference: its
 * texts and background are read once during construction, while the callback is read only when an
 * event happens. Touching outside the dialog does not close it.
 */
package com.lanrato.riversdk.core.firebase.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * Explains why the game wants to post notifications, with one button that goes on to the system
 * request. The builder's callback is read when the button is pressed, so it may be set after the
 * dialog is built.
 */
public class NoticePermissionDialog extends BaseDialog {
    public static final String TAG = "NoticePermissionDialog";

    /**
     * The dialog's texts, button background and callback.
     */
    public static class Builder {
        public String title;
        public String content;
        public String buttonText;
        public Drawable buttonBackground;
        public BaseCallback callback;

        public Builder() {
        }
    }

    private final Builder builder;

    public NoticePermissionDialog(Activity activity, Builder builder) {
        super(activity);
        this.builder = builder;
        initView();
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        // The layout and view ids are looked up by name, so resources with exactly these names
        // must exist in the host's package.
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_notice_permission_layout"), null);
        TextView titleView = view.findViewById(ResourceUtils.getResourceId(getContext(), "tv_notice_title"));
        TextView contentView = view.findViewById(ResourceUtils.getResourceId(getContext(), "tv_notice_content"));
        Button button = view.findViewById(ResourceUtils.getResourceId(getContext(), "btn_notice_confirm"));

        titleView.setText(builder.title);
        contentView.setText(builder.content);
        button.setText(builder.buttonText);
        // Without a drawable, the button keeps the layout's own background.
        if (builder.buttonBackground != null) {
            button.setBackground(builder.buttonBackground);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the dialog before the callback starts the next step; a
                // dismiss does not fire the cancel listener, so a button press reports only
                // onConfirm.
                dismiss();
                if (builder.callback != null) {
                    builder.callback.onConfirm();
                }
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs only when the dialog is cancelled, not when the button dismisses it, so a
                // showing reports at most one of onConfirm and onCancel.
                if (builder.callback != null) {
                    builder.callback.onCancel();
                }
            }
        });
        setContentView(view);
    }
}
