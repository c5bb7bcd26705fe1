/*
 * Shows a dimmed, non-cancelable dialog with cancel and confirm buttons, and can replace its
 * message with text supplied by the caller. Each button click is reported to RiverDataMonitor and
 * passed to the BaseCallback, and only then does the dialog close, so the callback runs while the
 * dialog is still showing.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class RefusePrivacyDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "RefusePrivacyDialog";

    private BaseCallback clickListener;
    private Button cancelButton;
    private Button confirmButton;
    private Activity activity;

    private TextView contentView;
    private String content;

    public RefusePrivacyDialog(Activity activity, BaseCallback clickListener) {
        // Passing null content keeps the message text that the layout defines.
        this(activity, null, clickListener);
    }

    public RefusePrivacyDialog(Activity activity, String content, BaseCallback clickListener) {
        super(activity);
        this.activity = activity;
        this.content = content;

        this.clickListener = clickListener;


        initView();
        setCanceledOnTouchOutside(false);
        // With both calls, the only ways out are the two buttons.
        setCancelable(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A dim amount of 0.4 darkens whatever is behind the dialog by 40 percent; FLAG_DIM_BEHIND
        // is what makes that amount apply.
        params.dimAmount = 0.4f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    private void initView() {
        final View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_refuse_privacy_layout"), null);

        cancelButton = view.findViewById(ResourceUtils.getResourceId(getContext(), "btn_cancel"));
        confirmButton = view.findViewById(ResourceUtils.getResourceId(getContext(), "btn_confirm"));

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);


        contentView = view.findViewById(ResourceUtils.getResourceId(getContext(), "tv_refuse_content"));
        // Both null and empty content leave the layout's own text in place.
        if (StringUtils.isNotEmpty(content)) {
            contentView.setText(content);
        }

        this.setContentView(view);
    }


    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // Buttons are matched by view equality; a click from any other view is tracked but
        // otherwise ignored.
        if (v.equals(cancelButton)) {

            if (clickListener != null) {
                clickListener.onCancel();
            }
            dismiss();


        } else if (v.equals(confirmButton)) {

            if (clickListener != null) {
                clickListener.onConfirm();
            }
            dismiss();
        }

    }
}
