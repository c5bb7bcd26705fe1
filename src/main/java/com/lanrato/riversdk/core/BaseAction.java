package com.lanrato.riversdk.core;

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
}
