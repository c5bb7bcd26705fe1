/*
 * Inflates the login layout and fills its button container from the configured type list. All
 * buttons share one LoginPresenter and one proxy callback. The proxy closes the dialog on success
 * before passing the result on. Failures and errors pass through unchanged, and the dialog stays
 * up for another pick.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.global.account.presenter.LoginPresenter;
import com.lanrato.riversdk.global.init.AuthorizedLoginButtonFactory;

import java.util.Map;

/**
 * The SDK's login screen: a button for each login way of g1_sdk_third_login_type_array that
 * AuthorizedLoginButtonFactory has a button for. A tap logs in that way; a success closes the
 * screen, a failure leaves it open for another pick, and both are answered. Backing out answers
 * a cancel (-1).
 */
public class GlobalLoginDialog extends BaseDialog {

    public GlobalLoginDialog(final Activity activity, final LoginCallback<Map<String, String>> callback) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_login_layout"), null);
        ViewGroup buttons = view.findViewById(ResourceUtils.getResourceId(activity, "ll_login_buttons"));
        // Dismissing before forwarding means the dialog is already closed when the caller's
        // onSuccess runs.
        LoginCallback<Map<String, String>> proxy = new LoginCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                dismiss();
                callback.onSuccess(code, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        };
        // One presenter per dialog, shared by every button, so all login ways go through the same
        // instance.
        LoginPresenter presenter = new LoginPresenter();
        // Button order follows the array: two entries the factory supports give two rows in that
        // order.
        String[] types = activity.getResources().getStringArray(ResourceUtils.getArrayId(activity, "g1_sdk_third_login_type_array"));
        for (String type : types) {
            // An entry that toUserType cannot map (null), or that the factory builds no button
            // for, is skipped and adds no row instead of failing.
            UserType userType = UserType.toUserType(type);
            View button = userType == null ? null : AuthorizedLoginButtonFactory.createButton(userType, activity, presenter, proxy);
            if (button != null) {
                buttons.addView(button);
            }
        }
        setContentView(view);
        // Outside taps do nothing; only back cancels and reaches the listener below.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel goes to onFailure, not onError, with code -1 and the localized cancel
                // text. The dismiss after success does not fire this listener, because Android
                // calls OnCancelListener only on cancel.
                callback.onFailure(-1, ResourceUtils.getString(activity, "r1_user_cancel"));
            }
        });
    }
}
