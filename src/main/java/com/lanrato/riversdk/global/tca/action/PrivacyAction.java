package com.lanrato.riversdk.global.tca.action;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.BaseAction;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.global.init.GlobalSDKManager;

import org.json.JSONObject;

/**
 * openRule 配置初始化
 */
public class PrivacyAction extends BaseAction {

    private static final String TAG = "PrivacyAction";

    private JSONObject info;

    public PrivacyAction(String actionName) {
        super(actionName);
    }

    @Override
    public boolean isEnabled() {
        return info != null;
    }

    @Override
    public void init(Context context) {
        // setSdkInitInfo runs only once parse has stored a config.
        if (info != null) {
            GlobalSDKManager.getInstance().setSdkInitInfo(context, info);
        }
    }

    @Override
    public void parse(int triggerMode, JSONObject globalConfig, Object data) {
        if (globalConfig == null || triggerMode != 0) {
            return;
        }

        // info is reassigned from each stage's data, so the latest replaces the earlier one; the
        // tca data (mode 1) holds no rules and is skipped.
        info = optJson("", globalConfig);
        LogHelper.i(getName(), "serverInfo :" + StringUtils.safeString(info));
    }

    @Override
    public void execute(Context context, Trigger trigger) {
        // 无需触发操作
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
