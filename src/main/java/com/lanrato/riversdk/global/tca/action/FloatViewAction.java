/*
 * Shows the floating SDK icon from the riverSdk config. parse acts only for trigger mode 0, saving
 * the latest RoleData and the riverSdk object. Given both, init resolves a live Activity and has
 * FloatViewManager initialise and then show the icon with that role and config. execute does
 * nothing, so the icon appears only through init; getParams merges role fields into the bundle
 * from FloatViewParams.
 */
package com.lanrato.riversdk.global.tca.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.BaseAction;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.global.floatview.FloatViewManager;
import com.lanrato.riversdk.global.floatview.FloatViewParams;

import org.json.JSONObject;

/**
 * 悬浮图标显示
 */
public class FloatViewAction extends BaseAction {

    private static final String TAG = "FloatViewAction";

    private JSONObject info;
    /**
     * Kept from the last parse whose data was a RoleData; while it is null, init shows nothing.
     */
    private RoleData roleData;

    public FloatViewAction(String actionName) {
        super(actionName);
    }

    @Override
    public boolean isEnabled() {
        // Unlike the other actions, info is reassigned from each stage's data, not only when the
        // key holds a non-empty object; the tca data (mode 1) is skipped.
        return info != null;
    }

    @Override
    public Bundle getParams() {
        // The role fields written below replace same-named keys in the bundle from
        // FloatViewParams.
        Bundle bundle = FloatViewParams.getParams();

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
        // Both a config and a role are required, because show takes the RoleData.
        if (info != null && roleData != null) {
            Activity currentActivity;
            // Prefers the passed context when it is an Activity; otherwise falls back to the
            // proxy's current Activity.
            if (context instanceof Activity) {
                currentActivity = (Activity) context;
            } else {
                currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
            }
            // Stops when the chosen Activity is not alive, before its application context is used.
            if (!AppUtils.isActivityAlive(currentActivity)) {
                return;
            }
            // The manager is initialised with the application context first, then show gets the
            // Activity itself.
            FloatViewManager.getInstance().init(currentActivity.getApplicationContext());
            FloatViewManager.getInstance().show(currentActivity, roleData, info);
        }
    }

    @Override
    public void parse(int triggerMode, JSONObject globalConfig, Object data) {
        // Mode 0 only: a parse with triggerMode 1 returns here and keeps the earlier info and
        // roleData.
        if (globalConfig == null || triggerMode != 0) {
            return;
        }

        if (data instanceof RoleData) {
            roleData = (RoleData) data;
        }

        info = optJson("riverSdk", globalConfig);
        LogHelper.i(getName(), "functionInfo :" + StringUtils.safeString(info));
    }

    @Override
    public void execute(Context context, Trigger trigger) {
        // 无需触发操作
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
