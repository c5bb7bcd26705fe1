/*
 * Carries the server's appScore config into GameReviewManager and shows the review dialog when a
 * trigger fires. parse stores the object, tagged with triggerMode, together with the latest
 * RoleData. init hands that config to GameReviewManager and sets a listener that opens review URLs
 * in the SDK web view. execute then asks GameReviewManager to show the dialog for the trigger's
 * event, and isEnabled also requires a Google Play or ONE store platform.
 */
package com.lanrato.riversdk.global.tca.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.BaseAction;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.webview.url.WebUrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内评分
 */
public class AppScoreAction extends BaseAction {

    private static final String TAG = "AppScoreAction";

    /**
     * Last non-empty appScore object; parse overwrites it only with a non-empty one, so it
     * survives a later stage that omits the key.
     */
    private JSONObject info;
    private RoleData roleData;

    public AppScoreAction(String actionName) {
        super(actionName);
    }

    @Override
    public boolean isEnabled() {
        PlatformInfo.Platform platform = GameConfig.getInstance().getPlatform();
        return info != null && (platform == PlatformInfo.Platform.GOOGLEPLAY || platform == PlatformInfo.Platform.ONESTORE);
    }

    @Override
    public Bundle getParams() {
        // Starts from GameReviewManager's own params when it returns any; the role fields below
        // overwrite same-named keys.
        Bundle bundle = GameReviewManager.getInstance().getSDKReviewConfigParams();
        if (bundle == null) {
            bundle = new Bundle();
        }

        if (roleData != null) {
            String roleId = roleData.getRoleId();
            String serverId = roleData.getServerId();
            String roleLevel = roleData.getRoleLevel();
            String roleName = roleData.getRoleName();
            String castleLevel = roleData.getCastleLevel();
            String vipLevel = roleData.getVipLevel();
            String diamonds = roleData.getDiamonds();
            bundle.putString("roleId", roleId);
            bundle.putString("roleLevel", roleLevel);
            bundle.putString("serverId", serverId);
            bundle.putString("roleName", roleName);
            bundle.putString("castleLevel", castleLevel);
            bundle.putString("vipLevel", vipLevel);
            bundle.putString("diamonds", diamonds);
        }
        return bundle;
    }

    @Override
    public void init(Context context) {
        // Without a parsed config, neither the review config nor the browser listener is
        // installed.
        if (info != null) {
            GameReviewManager.getInstance().setSDKReviewConfig(context, info);
            GameReviewManager.getInstance().setReviewDialogListener(new GameReviewManager.ReviewDialogListener() {
                @Override
                public void openBrowserWithSession(Activity currentActivity, String url) {
                    WebViewUtil.openWebView(currentActivity, WebUrlHelper.build(url));
                }
            });
        }
    }

    @Override
    public void parse(int triggerMode, JSONObject globalConfig, Object data) {
        if (globalConfig == null) {
            return;
        }

        if (data instanceof RoleData) {
            roleData = (RoleData) data;
        }

        try {
            // A null or empty {} result keeps the previous info, e.g. a stage 2 response without
            // appScore leaves the stage 1 config active.
            JSONObject scoreObj = optJson("appScore", globalConfig);
            if (scoreObj != null && scoreObj.length() > 0) {
                // Writes triggerMode into the same object that globalConfig holds, not into a
                // copy.
                scoreObj.put("triggerMode", triggerMode);
                info = scoreObj;
            }
        } catch (JSONException e) {
            LogHelper.w(getName(), "parseJSON error:" + e.getLocalizedMessage());
        }
        LogHelper.i(getName(), "mode = " + triggerMode + " scoreInfo:" + StringUtils.safeString(info));
    }

    @Override
    public void execute(Context context, Trigger trigger) {
        // Returns before the Activity cast below when isContextValid rejects the context.
        if (!isContextValid(context)) return;
        GameReviewManager.getInstance().tcaShowReviewDialog((Activity) context, trigger.getEventName(), trigger.getEventValue());
    }

    @Override
    protected JSONObject optJson(String key, JSONObject globalConfig) {
        JSONObject json = null;
        if (globalConfig == null || StringUtils.isEmpty(key)) return json;
        try {
            json = globalConfig.optJSONObject(key);
        } catch (Exception e) {
            LogHelper.e(getName(), "parseJSON e:" + e.getMessage());
        }
        return json;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
