/*
 * Passes the server's gameButton config to GameButtonManager and dispatches the buttons when a
 * trigger fires. parse keeps the last non-empty gameButton object with triggerMode added. init
 * hands that object to the manager marked FROM_INIT, and execute asks the manager to dispatch
 * buttons for the given context.
 */
package com.lanrato.riversdk.global.tca.action;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.BaseAction;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.global.gamebutton.GameButtonManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏按钮
 */
public class GameButtonAction extends BaseAction {

    private static final String TAG = "GameButtonAction";

    private JSONObject info;
    private RoleData roleData;

    public GameButtonAction(String actionName) {
        super(actionName);
    }

    @Override
    public boolean isEnabled() {
        return info != null;
    }

    @Override
    public void init(Context context) {
        // Nothing is configured until parse has stored a non-empty object.
        if (info != null) {
            GameButtonManager.getInstance().setConfig(context, GameButtonManager.FROM_INIT, info);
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
            // A null or empty {} result keeps the previous info, so one stage's config survives a
            // later stage that omits it.
            JSONObject gameButtonObj = optJson("gameButton", globalConfig);
            if (gameButtonObj != null && gameButtonObj.length() > 0) {
                // Adds triggerMode to the config object itself before it is stored.
                gameButtonObj.put("triggerMode", triggerMode);
                info = gameButtonObj;
            }
        } catch (JSONException e) {
            LogHelper.w(getName(), "parseJSON error:" + e.getLocalizedMessage());
        }
        LogHelper.i(getName(), "mode = " + triggerMode + " gameBtnInfo:" + StringUtils.safeString(info));
    }

    @Override
    public void execute(Context context, Trigger trigger) {
        // dispatchButtons runs only when isContextValid accepts the context.
        if (!isContextValid(context)) return;
        GameButtonManager.getInstance().dispatchButtons(context);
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
