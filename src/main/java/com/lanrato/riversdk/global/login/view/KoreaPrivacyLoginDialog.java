/*
 * Shows a dialog that lists login options in a two-column grid and sends each tap either back to
 * the caller or into a third-party login. The constructor builds the view and wires a
 * ButtonAdapter whose cell clicks come back to onItemClick. It then records a "display" event
 * through a LoginTracker. A NORMAL_TYPE cell closes the dialog and reports START_LOGIN_ACTIVITY
 * with null data. Any other type starts LoginTracker.login, and the dialog closes only when that
 * login succeeds; failures and errors are forwarded while the dialog stays open.
 * ButtonSpacingDecoration adds the gaps between grid cells.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.global.account.presenter.LoginTracker;
import com.lanrato.riversdk.global.listener.OnItemClickListener;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 韩国隐私登录弹窗，以两列网格展示各登录方式按钮
 */


public class KoreaPrivacyLoginDialog extends BaseDialog implements OnItemClickListener<KoreaPrivacyLoginDialog.ButtonInfo> {

    private static final String LOG_TAG = "KoreaPrivacyLoginView";

/**
 - 选择账号登录时以此状态码回调
 */


    public static final int START_LOGIN_ACTIVITY = 37100;


    /**
     * Receives both the START_LOGIN_ACTIVITY signal, which carries null data, and the results of
     * every other login type.
     */
    private LoginCallback<Map<String, String>> callback;

    /**
     * Kept for LoginTracker.login, which needs the Activity; the views use getContext() instead.
     */
    private Activity activity;

    private RecyclerView buttonList;

    /**
     * The same list reference is given to ButtonAdapter, so its order sets each button's grid cell
     * and therefore its spacing.
     */
    private List<ButtonInfo> buttonInfos;
    private ButtonAdapter adapter;
    /**
     * One tracker per dialog both records the events and runs the non-account logins.
     */
    private LoginTracker loginTracker = new LoginTracker();

    public KoreaPrivacyLoginDialog(Activity activity, List<ButtonInfo> buttonInfoList, LoginCallback<Map<String, String>> callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        this.buttonInfos = buttonInfoList;

        // The "display" event is recorded at construction, after the view is built, not when the
        // dialog is shown.
        initView();
        loginTracker.track("display");
    }

    private void initView() {
        LogHelper.d("KoreaPrivacyLoginDialog", "initView");
        setCanceledOnTouchOutside(false);

        // The layout and view IDs are resolved by resource name at runtime through ResourceUtils
        // rather than through R constants.
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_korea_privacy_login_layout"), null);

        // A transparent window background means only the inflated layout is drawn, not the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        buttonList = view.findViewById(ResourceUtils.getResourceId(getContext(), "rv_login_buttons"));
        // Two columns: positions 0 and 1 form the first row and 2 and 3 the second, which is what
        // the decoration's "> 1" and "% 2" checks rely on.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        buttonList.setLayoutManager(layoutManager);
        adapter = new ButtonAdapter(getContext(), buttonInfos);
        buttonList.setAdapter(adapter);
        buttonList.addItemDecoration(new ButtonSpacingDecoration());


        // The dialog itself is the listener, so every cell tap arrives in onItemClick.
        adapter.setOnItemClickListener(this);
        setContentView(view);
        fullScreen();


        // The back key may cancel only while RiverSDK.HideSDKLogo is false, which is the default.
        // If it is true, neither the back key nor an outside touch closes the dialog.
        setCancelable(!GameConfig.getInstance().getSdkConfig().getBoolData("RiverSDK.HideSDKLogo", false));

    }

    @Override
    public void onItemClick(View view, ButtonInfo item, int position) {
        UserType loginUserType = item.userType;
        // The account choice dismisses first and then reports code 37100 with null data, so the
        // caller must tell this code apart from real login results.
        if (loginUserType == UserType.NORMAL_TYPE) {
            dismiss();
            loginTracker.track("account");
            callback.onSuccess(START_LOGIN_ACTIVITY, null);
        } else {
            // The event name comes from CallLoginType for the chosen type and is recorded before
            // the login starts.
            loginTracker.track(CallLoginType.get(loginUserType));
            loginTracker.login(activity, item.userType, new LoginCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int code, Map<String, String> data) {
                    // The dialog is dismissed only on success. After a failure or error it stays
                    // open, so another option can still be picked.
                    dismiss();
                    callback.onSuccess(code, data);
                }

                @Override
                public void onFailure(int code, String message) {
                    callback.onFailure(code, message);
                }

                @Override
                public void onError(int code, String message) {
                    callback.onError(code, message);
                }
            });
        }
    }


    /**
     * Describes one grid cell: the login type plus drawable and string resource names, which are
     * looked up by name at bind time.
     */
    public static class ButtonInfo {

        UserType userType;
        String iconResName;
        String appNameResName;

        public ButtonInfo(UserType userType, String iconResName, String appNameResName) {
            this.userType = userType;
            this.iconResName = iconResName;
            this.appNameResName = appNameResName;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ButtonInfo that = (ButtonInfo) o;
            // All three fields must match, and hashCode uses the same three, so equal instances
            // hash alike.
            return userType == that.userType && iconResName.equals(that.iconResName) && appNameResName.equals(that.appNameResName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(userType, iconResName, appNameResName);
        }
    }

    /**
     * A non-static inner class, so binding can call the dialog's getContext() while inflation uses
     * the context passed in.
     */
    private class ButtonAdapter extends RecyclerView.Adapter<ButtonViewHolder> {

        private Context context;
        private List<ButtonInfo> buttonInfos;
        private OnItemClickListener<ButtonInfo> itemClickListener;

        public ButtonAdapter(Context context, List<ButtonInfo> buttonInfos) {
            this.context = context;
            this.buttonInfos = buttonInfos;
        }

        @Override
        public int getItemCount() {
            return buttonInfos.size();
        }

        public void setOnItemClickListener(OnItemClickListener<ButtonInfo> itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public void onBindViewHolder(ButtonViewHolder viewHolder, int position) {
            // Reads the item at the holder's current adapter position rather than the position
            // argument.
            ButtonInfo item = buttonInfos.get(viewHolder.getAdapterPosition());
            viewHolder.titleView.setText(ResourceUtils.getString(getContext(), item.appNameResName));
            viewHolder.iconView.setImageResource(ResourceUtils.getDrawableId(getContext(), item.iconResName));

            // A click handler is attached only if a listener exists when the cell is bound.
            // initView sets it right after attaching the adapter, before the content view is set.
            if (itemClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click is reported to RiverDataMonitor before the dialog handles it.
                        RiverDataMonitor.getInstance().trackViewClick(this, v);
                        itemClickListener.onItemClick(viewHolder.itemView, item, viewHolder.getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "g1_sdk_korea_privacy_login_button"), parent, false);
            return new ButtonViewHolder(context, view);
        }
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        public ButtonViewHolder(Context context, View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ResourceUtils.getResourceId(context, "tv_login_app_name"));
            iconView = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_login_app_icon"));
        }
    }


    /**
     * Worked offsets: position 0 gets none, 1 gets left 10, 2 gets top 20, and 3 gets top 20 plus
     * left 10, each passed through DisPlayUtil.toDp.
     */
    private class ButtonSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row after the first gets a top gap.
            if (parent.getChildAdapterPosition(view) > 1) {
                outRect.top = DisPlayUtil.toDp(getContext(), 20);
            }
            // Odd positions are the right-hand column, so they get a left gap.
            if (parent.getChildAdapterPosition(view) % 2 == 1) {
                outRect.left = DisPlayUtil.toDp(getContext(), 10);
            }
        }

    }

}
