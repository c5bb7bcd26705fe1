/*
 * Builds its whole view in code: a vertical, centred layout with the tip text above an OK button.
 * Both texts are looked up by name through ResourceUtils. The button or a touch outside closes it,
 * and back closes it too, because cancelable is left at the Dialog default.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * Tells the tester that the SDK runs in debug mode (results are shown on screen). One button
 * closes it.
 */
public class DebugTipDialog extends BaseDialog {

    public DebugTipDialog(Activity activity) {
        super(activity);
        // One padding value is used on all four sides of the layout.
        int padding = DisPlayUtil.toDp(activity, 16);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView tipView = new TextView(activity);
        // The string is looked up by name, so it must exist among the app's string resources under
        // common_debug_tip.
        tipView.setText(ResourceUtils.getString(activity, "common_debug_tip"));
        layout.addView(tipView);

        Button okButton = new Button(activity);
        okButton.setText(ResourceUtils.getString(activity, "common_debug_tip_ok"));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(okButton);

        setContentView(layout);
        // Outside touches close it as well, so the tester is not forced to press the button.
        setCanceledOnTouchOutside(true);
    }
}
