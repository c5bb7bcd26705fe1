package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.Objects;

import org.json.JSONObject;

/*
定义执行的基类的action
 */
public abstract class BaseAction implements Action {
    /**
     * Key under which a trigger's mode is read.
     */
    protected static final String TRIGGER_MODE = "triggerMode";

    private String actionName;

    public BaseAction(String name) {
        this.actionName = name;
    }

    /**
     * 解析服务端返回的结果
     */
    protected JSONObject parseResult(String key ,JSONObject resultContent) {
        if (null == resultContent) {
            return null;
        }

        if (StringUtils.isEmpty(key)) {
            return resultContent;
        }

        //如果此action要读取的key 对应的结果不为空，才进行处理
        JSONObject itemResult = resultContent.optJSONObject(key);
        JSONObject actResult = null;

        int resCode = 0;
        // When the key is absent, itemResult is null; the exception is caught and logged, and null
        // is returned.
        try {
            resCode = itemResult.optInt("result");
            if (1 == resCode) {
                actResult = itemResult;
            }
        } catch (Exception e) {
            LogHelper.e(getName(), "parseJSON e:"+e.getMessage());
        }
        return actResult;
    }

    /**
     * 自定义的执行Action时附带的bundle参数
     */
    @Override
    public Bundle getExtras() {
        return null;
    }

    @Override
    public boolean canInterrupt() {
        return true;
    }

    @Override
    public boolean canContinue() {
        return true;
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * Equality and hash use only the constructor name, not getName(), which subclasses may
     * override with a fixed tag.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseAction)) return false;
        BaseAction that = (BaseAction) o;
        return Objects.equals(getActionName(), that.getActionName());
    }

    @Override
    public int hashCode() {

        return Objects.hash(getActionName());
    }

    protected boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    /**
     * TcaCore's names, mapped onto the ones the actions implement: the stage is the priority
     * (1 = sdkInit, 2 = enterServer), the tag is the registration name.
     */
    @Override
    public int getStage() {
        return getPriority();
    }

    @Override
    public String getTag() {
        return getActionName();
    }

    @Override
    public void handleServerData(int flag, JSONObject data, Object stageData) {
        handleResult(flag, data, stageData);
    }

    @Override
    public Bundle getRequestParams() {
        return getParams();
    }

    @Override
    public boolean isActivated() {
        return isValid();
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    /**
     * The stage whose request and reply this action takes part in; the base takes part in sdkInit.
     */
    public int getPriority() {
        return 1;
    }

    /**
     * Params this action adds to its stage's request; none by default.
     */
    public Bundle getParams() {
        return null;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Reads this action's config from the server data; triggerMode is 0 for data, 1 for data.tca.
     */
    public void parse(int triggerMode, JSONObject globalConfig, Object data) {
    }

    @Override
    public void handleResult(int triggerMode, JSONObject resultContent, Object stageData) {
        parse(triggerMode, resultContent, stageData);
    }

    @Override
    public boolean isValid() {
        return isEnabled();
    }

    @Override
    public int getType() {
        return ActionMode.SYNC;
    }

    /**
     * The object under key; an empty key gives the whole object.
     */
    protected JSONObject optJson(String key, JSONObject globalConfig) {
        if (globalConfig == null || StringUtils.isEmpty(key)) {
            return globalConfig;
        }
        return globalConfig.optJSONObject(key);
    }

    /**
     * Actions that show UI need a live Activity.
     */
    protected boolean isContextValid(Context context) {
        return context instanceof Activity && AppUtils.isActivityValid((Activity) context);
    }
}
