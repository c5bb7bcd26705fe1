/*
 * Builds its view in the constructor and draws the rows at once from GlobalUserInfo. Each row's
 * button calls SdkApi to bind or unbind that platform, using one shared result callback. That
 * callback queues a redraw on the UI thread and passes the result on, so after every attempt,
 * successful or not, the screen follows the saved bind states. The rows show only what
 * GlobalUserInfo holds when refresh runs.
 */
package com.lanrato.riversdk.global.bind.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.SdkApi;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.global.model.GlobalUserInfo;

import java.util.Map;

/**
 * The SDK's bind screen: a row a platform with its bound name and an unbind button, or a bind
 * button. Each bind or unbind result redraws the rows and reaches the game's ACCOUNT_BIND callback.
 */
public class BindCenterDialog extends BaseDialog {
    /**
     * Parallel to NAMES: TYPES[i] is drawn with the text NAMES[i], so both arrays must keep the
     * same order and length.
     */
    private static final UserType[] TYPES = {UserType.GOOGLE_TYPE, UserType.FACEBOOK_TYPE, UserType.TWITTER_TYPE,
            UserType.LINE_TYPE, UserType.NAVER_TYPE, UserType.HUAWEI_TYPE, UserType.VK_TYPE};
    private static final String[] NAMES = {"g1_sdk_google", "g1_sdk_facebook", "g1_sdk_twitter", "g1_sdk_line",
            "g1_sdk_naver", "g1_sdk_huawei", "g1_sdk_vk"};

    private final Activity activity;
    private final SdkApi api;
    private final LinearLayout list;

    /**
     * One callback serves every row and both actions. It never looks at the status, so failures
     * redraw the rows too.
     */
    private final SDKCallback resultCallback = new SDKCallback() {
        @Override
        public void onResult(int status, Map<String, String> params) {
            // refresh replaces views, so it runs on the activity's UI thread. When the result
            // arrives on another thread, the game callback below may run before the redraw.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
            // Looked up on every result, so a game callback registered after the dialog opened
            // still hears it. With none registered, the result only redraws the rows.
            ResultCallback gameCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BIND);
            if (gameCallback != null) {
                gameCallback.onResult(status, params);
            }
        }
    };

    /**
     * @param showViewCallback hears onViewShow and onViewDismiss; may be null
     */
    public BindCenterDialog(Activity activity, SdkApi api, final ShowViewCallback showViewCallback) {
        super(activity);
        this.activity = activity;
        this.api = api;
        // Inflated with no parent because the view becomes the dialog's content below.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_bind_center_layout"), null);
        list = view.findViewById(ResourceUtils.getResourceId(activity, "ll_bind_list"));
        view.findViewById(ResourceUtils.getResourceId(activity, "btn_bind_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        // The rows are drawn before the dialog is shown, so it opens with the current states.
        refresh();
        // Without a callback, no show or dismiss listener is set at all.
        if (showViewCallback != null) {
            setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    showViewCallback.onViewShow();
                }
            });
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showViewCallback.onViewDismiss();
                }
            });
        }
    }

    /** Draws one row a platform from the bind states in GlobalUserInfo. */
    private void refresh() {
        // The old rows are removed first, so each refresh leaves exactly one row per platform.
        list.removeAllViews();
        for (int i = 0; i < TYPES.length; i++) {
            final UserType type = TYPES[i];
            String[] state = state(type);
            // Only the flag "1" counts as bound. Any other value, null included, draws a bind
            // button and an empty name.
            final boolean bound = "1".equals(state[0]);
            // Inflated against list to get its layout params but not attached; addView below
            // attaches it.
            View row = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_bind_center_item"), list, false);
            ((TextView) row.findViewById(ResourceUtils.getResourceId(activity, "tv_bind_platform"))).setText(ResourceUtils.getString(activity, NAMES[i]));
            ((TextView) row.findViewById(ResourceUtils.getResourceId(activity, "tv_bind_name"))).setText(bound ? state[1] : "");
            Button action = row.findViewById(ResourceUtils.getResourceId(activity, "btn_bind_action"));
            action.setText(ResourceUtils.getString(activity, bound ? "g1_sdk_unbind_confirm" : "g1_sdk_bind"));
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bound is fixed when the row is drawn, so a click acts on the state of the
                    // last refresh.
                    if (bound) {
                        api.sqSDKUnbindPlatform(activity, type, resultCallback);
                    } else {
                        api.sqSDKBindPlatform(activity, type, resultCallback);
                    }
                }
            });
            list.addView(row);
        }
    }

    /** {bind flag, bound name} of a platform. */
    private static String[] state(UserType type) {
        GlobalUserInfo info = GlobalUserInfo.getInstance();
        switch (type) {
            case GOOGLE_TYPE:
                return new String[]{info.getIsBindGp(), info.getGpName()};
            case FACEBOOK_TYPE:
                return new String[]{info.getIsBindFb(), info.getFbName()};
            case TWITTER_TYPE:
                return new String[]{info.getIsBindTw(), info.getTwName()};
            case LINE_TYPE:
                return new String[]{info.getIsBindLine(), info.getLineName()};
            case NAVER_TYPE:
                return new String[]{info.getIsBindNaver(), info.getNaverName()};
            case HUAWEI_TYPE:
                return new String[]{info.getIsBindHw(), info.getHuaweiName()};
            // Reached by VK_TYPE, the last entry of TYPES; any other unlisted type would also get
            // the VK fields.
            default:
                return new String[]{info.getIsBindVk(), info.getVkName()};
        }
    }
}
