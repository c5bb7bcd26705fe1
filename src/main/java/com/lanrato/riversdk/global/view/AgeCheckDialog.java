/*
 * Shows a yes/no age question built from the g1_sdk_age_check_layout layout, with the age level
 * read from resources and formatted into the content text. Each button dismisses the dialog first
 * and then reports the choice to the AgeCheckListener; with a null listener a click only closes
 * it.
 */
package com.lanrato.riversdk.global.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.global.callback.AgeCheckListener;

/**
 * Asks whether the player has reached the game's age level (integer g1_age_level). Only the two
 * buttons close it.
 */
public class AgeCheckDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "AgeCheckDialog";

    private AgeCheckListener listener;
    private Button underButton;
    private Button confirmButton;

    public AgeCheckDialog(Activity activity, AgeCheckListener listener) {
        super(activity);
        this.listener = listener;
        initView();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_age_check_layout"), null);
        TextView contentView = view.findViewById(ResourceUtils.getResourceId(getContext(), "tv_age_content"));
        underButton = view.findViewById(ResourceUtils.getResourceId(getContext(), "btn_cancel"));
        confirmButton = view.findViewById(ResourceUtils.getResourceId(getContext(), "btn_confirm"));

        // The content string needs one placeholder that accepts an int. For example, with age
        // level 18 and the text "Are you %d or older?", the dialog shows "Are you 18 or older?".
        int ageLevel = getContext().getResources().getInteger(ResourceUtils.getIntegerId(getContext(), "g1_age_level"));
        contentView.setText(String.format(ResourceUtils.getString(getContext(), "g1_sdk_age_check_content"), ageLevel));

        underButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the listener call means the listener can open another dialog without
        // this one still on screen.
        dismiss();
        if (listener == null) {
            return;
        }
        // Buttons are matched against the views found in initView; a click on any other view only
        // dismisses.
        if (v.equals(confirmButton)) {
            listener.satifyRequiredAge();
        } else if (v.equals(underButton)) {
            listener.underRequiredAge();
        }
    }
}
