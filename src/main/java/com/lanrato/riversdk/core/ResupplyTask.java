/*
 * Sends one resupply request to the server for a stored order and its store purchase, and reports
 * the outcome as a ResupplyResult. A PurchaseHandler supplies the base parameters and the
 * platform-specific URL. Parameters added through addParam are merged on top, then NetworkClient
 * sends them and a successful body is parsed as JSON. Each task carries a tag used for equality
 * and hashing, a count of attempts, an optional result callback, and a needRetry flag that callers
 * can read after execute.
 */
package com.lanrato.riversdk.core;

import android.os.Build;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.HttpResponse;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.ResupplyInfo;
import com.lanrato.riversdk.core.ResupplyResult;
import com.lanrato.riversdk.core.ResupplyCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ResupplyTask implements ResupplyExecutor {
    /**
     * Identity of the task: two tasks are equal when this tag is non-empty and matches, so a set
     * of tasks keeps one per tag.
     */
    protected String tag;
    // 补单次数
    protected int resupplyTime = 0;
    // 补单信息
    protected ResupplyInfo resupplyInfo;
    protected Map<String, String> params;
    protected ResupplyCallback<JSONObject> callback;
    /**
     * Starts true, and only disableRetry clears it; this class never reads it itself.
     */
    protected boolean needRetry = true;


    public ResupplyTask(String tag, ResupplyInfo resupplyInfo) {
        this.tag = tag;
        this.resupplyInfo = resupplyInfo;
        params = new HashMap<>();
    }

    public void addParam(String key, String value){
        params.put(key, value);
    }

    public ResupplyCallback<JSONObject> getCallback() {
        return callback;
    }

    public ResupplyInfo getResupplyInfo() {
        return resupplyInfo;
    }

    public int getResupplyTime() {
        return resupplyTime;
    }

    public boolean isNeedRetry() {
        return needRetry;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof ResupplyTask)){
            return super.equals(obj);
        }

        ResupplyTask task = (ResupplyTask)obj;
        return this == task || (StringUtils.isNotEmpty(this.tag) && this.tag.equals(task.tag));
    }

    @Override
    public int hashCode() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            return Objects.hash(tag);
        }else {
            return tag.hashCode();
        }
    }

    @Override
    public String toString() {
        return "DeliverTask{" +
                "tag='" + tag + '\'' +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }

    public void setCallback(ResupplyCallback<JSONObject> callback) {
        this.callback = callback;
    }

    public void disableRetry(){
        this.needRetry = false;
    }

    /**
     * 执行补单
     *
     * @param action 提供补单参数与地址的处理器
     * @return 补单执行结果
     */
    @Override
    public ResupplyResult execute(PurchaseHandler action) {
        // Every call adds one to the count, whatever the outcome, so a task that cannot be sent
        // is not requeued forever.
        resupplyTime ++;

        if(action == null){
            return new ResupplyResult(20060, "UNKNOWN ERROR");
        }

        // Both the order info and the store purchase data are needed to build the parameters and
        // pick the URL, so missing either gives code 20060 without any network call.
        if(resupplyInfo == null || resupplyInfo.getStorePurchaseData() == null || resupplyInfo.getOrderInfo() == null){
            return new ResupplyResult(20060, "Empty parameters");
        }

        Map<String, String> parameters = action.buildResupplyParams(resupplyInfo.getOrderInfo(), resupplyInfo.getStorePurchaseData());

        // Added parameters go in after the handler's, so a key such as retry replaces any
        // same-named value the handler built.
        if(params != null && params.size() > 0){
            parameters.putAll(params);
        }

        String url = action.getResupplyUrl(resupplyInfo.getStorePurchaseData().getPlatform());
        return request(url, parameters);
    }

    private ResupplyResult request(String url, Map<String, String> parameters){
        if(TextUtils.isEmpty(url) || parameters == null){
            return new ResupplyResult(20060, "Empty parameters");
        }

        // Result codes: 1 on an HTTP success whose body parses as a JSON object; 10001 on an
        // unsuccessful response, an I/O error, or a body that is not a JSON object.
        try{
            HttpResponse httpResponse = NetworkClient.getInstance().request(url, parameters);
            if (httpResponse.isSuccess()) {
                String response = httpResponse.getBody();
                ResupplyResult infoResult = new ResupplyResult(1, "SUCCESS");
                infoResult.setData(new JSONObject(response));
                return infoResult;
            } else {
                // The failure message joins body and status message with a colon, so a body of
                // denied and a message of Forbidden give denied:Forbidden.
                String errorMsg = httpResponse.getBody() + ":" + httpResponse.getMessage();
                return new ResupplyResult(10001, errorMsg);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new ResupplyResult(10001, e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new ResupplyResult(10001, e.toString());
        }
    }
}
