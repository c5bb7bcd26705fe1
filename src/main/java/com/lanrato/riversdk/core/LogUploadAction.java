/*
 * Keeps the SDK_LOG entry from the server reply and, in init, uploads logs using the config built
 * from that entry. The action counts as valid only while the entry is held, so handleResult must
 * run before init for any upload to happen.
 */
package com.lanrato.riversdk.core;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.LogBundleFactory;
import com.lanrato.riversdk.core.LogUploader;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.core.BaseAction;

import org.json.JSONObject;

/*
定义日志上传的action
 */
public class LogUploadAction extends BaseAction {
    private static final String TAG = "LogUploadAction";
    private JSONObject logResult;

    public LogUploadAction(String name) {
        super(name);
    }


    @Override
    public boolean isValid() {
        // True only after handleResult found an SDK_LOG object whose result is 1; in every other
        // case, including a missing key, parseResult gives null.
        return null != logResult;
    }

    @Override
    public Bundle getExtras() {
        String bizData = "";
        return LogBundleFactory.fromBizData(bizData);
    }

    @Override
    public void init(Context context) {
        if (null != logResult) {
            Bundle bundle = LogBundleFactory.fromLogConfig(logResult);
            LogUploader.upload(context, bundle);
        }
    }

    @Override
    public void handleResult(int triggerMode, JSONObject resultContent,Object stageData) {
        if (null == resultContent) {
            return;
        }
        // Replaces any earlier entry, so a later non-null reply without a successful SDK_LOG
        // clears it.
        logResult = parseResult("SDK_LOG", resultContent);
        LogHelper.i(getName(), "logResult :"+ StringUtils.jsonToString(logResult));
    }

    @Override
    public void execute(Context context, Trigger tgr) {
    }

    @Override
    public int getType() {
        return ActionMode.SYNC;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
