package com.lanrato.riversdk.core;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.tca.model.Trigger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONObject;

/*
定义执行的action
 */
public interface Action<T> {

    //定义动作执行模式
    @Retention(RetentionPolicy.SOURCE)
    @interface ActionMode {
        // sync 同步action
        int SYNC = 1;
        //async 异步action
        int ASYNC = 2;
    }


    /**
     * 执行action
     */
    void execute(Context context, Trigger trigger);

    /**
     * 初始化
     */
    void init(Context context);


    /**
     * action 执行结果处理
     */
    void handleResult(int triggerMode, JSONObject resultContent, T stageData);

    /**
     * 自定义的extras bundle
     */
    Bundle getExtras();

    /**
     * 判断action是否有效
     */
    boolean isValid();

    /**
     * 判断是否能中断
     */
    boolean canInterrupt();

    /**
     * 判断是否能继续
     */
    boolean canContinue();

    /**
     * Returns one of the ActionMode values, SYNC (1) or ASYNC (2).
     */
    int getType();
    String getName();

    /**
     * Called by TcaCore: the stage whose request and reply this action takes part in, the tag it is
     * registered under, the server data (flag 0 = data, 1 = data.tca) with the stage's data, its
     * request params, whether a trigger may run it, and whether its trigger stays after a run.
     */
    int getStage();
    String getTag();
    void handleServerData(int flag, JSONObject data, T stageData);
    Bundle getRequestParams();
    boolean isActivated();
    boolean isRepeatable();
}
