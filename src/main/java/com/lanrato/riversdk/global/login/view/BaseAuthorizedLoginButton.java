/*
 * Builds a horizontal row holding an icon and a label from the subclass's resource ids. On click,
 * it calls the subclass's login with the presenter and callback stored at construction. Subclasses
 * supply only the two ids, a UserType and the login call. The constructor calls the id getters
 * before any subclass constructor body runs, so those getters may rely only on mContext, which is
 * assigned first.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.account.presenter.LoginPresenter;

import java.util.Map;

/**
 * A login-view button for one login way: the service's icon and name side by side. A click on it
 * starts that login with the callback the button was built with.
 */
public abstract class BaseAuthorizedLoginButton extends LinearLayout {

    protected Context mContext;
    protected LoginPresenter mPresenter;
    protected LoginCallback<Map<String, String>> mCallback;

    public BaseAuthorizedLoginButton(Context context, LoginPresenter presenter,
                                     LoginCallback<Map<String, String>> callback) {
        super(context);
        // Assigned before the getters below are called, because the subclass getters read mContext
        // during this constructor.
        mContext = context;
        mPresenter = presenter;
        mCallback = callback;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The value from DisPlayUtil.toDp(context, 8) is used both as padding on all four sides
        // and as the label's left margin.
        int padding = DisPlayUtil.toDp(context, 8);
        setPadding(padding, padding, padding, padding);
        setClickable(true);

        ImageView icon = new ImageView(context);
        int iconSize = DisPlayUtil.toDp(context, 32);
        // Zero is never a valid Android resource id, so a zero result leaves the icon empty
        // instead of passing 0 to setImageResource; the getter runs twice, so it should be cheap.
        if (getAuthorizedAppIconResId() != 0) {
            icon.setImageResource(getAuthorizedAppIconResId());
        }
        addView(icon, new LayoutParams(iconSize, iconSize));

        TextView name = new TextView(context);
        // Same zero check for the label; setText(0) would throw Resources.NotFoundException.
        if (getAuthorizedAppNameId() != 0) {
            name.setText(getAuthorizedAppNameId());
        }
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.leftMargin = padding;
        addView(name, nameParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // login needs an Activity, so a button built on any other Context ignores clicks
                // and never answers mCallback.
                if (mContext instanceof Activity) {
                    login((Activity) mContext, mCallback);
                }
            }
        });
    }

    /**
     * Drawable id for the icon, or 0 for none; called from the base constructor.
     */
    public abstract int getAuthorizedAppIconResId();

    public abstract int getAuthorizedAppNameId();

    public abstract UserType getLoginType();

    /**
     * Starts this way's login on activity and reports to callback; the click listener passes
     * mCallback.
     */
    public abstract void login(Activity activity, LoginCallback<Map<String, String>> callback);
}
