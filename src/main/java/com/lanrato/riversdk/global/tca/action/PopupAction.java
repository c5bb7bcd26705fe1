/*
 * Shows SDK popups from the sdkPopup config through GlobalPopupManager. parse keeps the latest
 * RoleData and the last non-empty sdkPopup object, tagged with triggerMode. init passes that
 * object to the manager's show on the proxy's current Activity. execute calls showTca with the
 * trigger's action id and event, and getParams merges role fields into the manager's popup params.
 */
package com.lanrato.riversdk.global.tca.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.BaseAction;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.global.popup.GlobalPopupManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹窗
 */
public class PopupAction extends BaseAction {

    private static final String TAG = "PopupAction";

    private JSONObject info;
    private RoleData roleData;

    public PopupAction(String actionName) {
        super(actionName);
    }

    @Override
    public boolean isEnabled() {
        return info != null;
    }

    @Override
    public Bundle getParams() {
        // The role fields written below replace same-named keys in the manager's bundle.
        Bundle bundle = GlobalPopupManager.getInstance().getPopupParams();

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
        // Uses the proxy's current Activity rather than the passed context, and passes info as it
        // is, null included.
        GlobalPopupManager.getInstance().show(RiverSDKApplicationProxy.getCurrentActivity(), info);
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
            JSONObject popupObj = optJson("sdkPopup", globalConfig);
            // A null or empty {} result keeps the earlier popup config, e.g. a stage 2 response
            // without sdkPopup leaves the stage 1 one active.
            if (popupObj != null && popupObj.length() > 0) {
                popupObj.put("triggerMode", triggerMode);
                info = popupObj;
            }
        } catch (JSONException e) {
            LogHelper.w(getName(), "parseJSON error:" + e.getLocalizedMessage());
        }
        LogHelper.i(getName(), "mode = " + triggerMode + " popInfo :" + StringUtils.safeString(info));
    }

    @Override
    public void execute(Context context, Trigger trigger) {
        // Returns before the Activity cast below when isContextValid rejects the context.
        if (!isContextValid(context)) return;
        // String.valueOf turns the action id into text, so an id of 12 is passed as "12".
        GlobalPopupManager.getInstance().showTca((Activity) context, String.valueOf(trigger.getTcaActionId()), trigger.getEventName(), trigger.getEventValue());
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
    public int getPriority() {
        return 2;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
