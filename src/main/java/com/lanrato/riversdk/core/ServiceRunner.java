/*
 * Base for runners that fetch service data from a server and hand it to the registered Service
 * objects whose position matches. One static set holds the registrations for every runner
 * subclass. requestServices adds isMerge=1 to the caller's params and posts them. On a response
 * whose result is 1, it walks the set, skipping services at other positions and those that report
 * themselves inactive. Subclasses supply execute and getTag, and call requestServices with the
 * position and the custom value handed to each Service.run.
 */
package com.lanrato.riversdk.core;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.ServiceRequest;
import com.lanrato.riversdk.core.net.NetworkClient;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class ServiceRunner {
    /**
     * A HashSet, so neither registration order nor priority decides run order, and one instance
     * registered twice runs once.
     */
    private static final Set<Service> SERVICES = new HashSet<>();

    public static void register(Service service) {
        if (service != null) {
            SERVICES.add(service);
        }
    }

    public abstract void execute(Context context, Map<String, String> params);


    public abstract void execute(Context context, ServiceRequest serviceRequest, Map<String, String> params);

    protected <T> void requestServices(final Context context, final int position, final T target,
                                       String url, Map<String, String> params) {

        LogHelper.d(getTag(), "requestServer url:" + StringUtils.stringify(url));
        LogHelper.d(getTag(), "requestServer params:" + StringUtils.stringify(params));
        // This writes into the caller's map, so params must be mutable, and the caller sees the
        // added entry.
        params.put("isMerge", "1");

        NetworkClient.getInstance().request(context, url, params, new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                // optInt gives 0 for a missing or non-numeric result, which is only logged, like
                // any value other than 1.
                int result = jsonObject.optInt("result");
                if (result == 1) {
                    dispatchServices(context, position, jsonObject, target);
                } else {
                    LogHelper.d(getTag(), "requestServer success, but no valid services data!! result:" + jsonObject);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.d(getTag(), "requestServer error!! url:" + url);
            }
        });
    }

    private <T> void dispatchServices(final Context context, final int position, final JSONObject jsonObject, final T param) {
        if (SERVICES.size() == 0) {
            return;
        }

        for (final Service service : SERVICES) {
            if (service.getPosition() != position) {
                continue;
            }

            LogHelper.i(getTag(), "runServices name:" + service.getName()
                    + " position:" + service.getPosition()
                    + " priority:" + service.getPriority()
                    + " runOnMainThread:" + service.isRunOnMainThread());

            ////  校验Service是否激活的代码
            boolean isActivated = service.isActivated(jsonObject);
            if (!isActivated) {
                LogHelper.d(getTag(), "runServices name:" + service.getName() + " inactivated!");
                continue;
            }

            LogHelper.d(getTag(), "runServices name:" + service.getName() + " run!");
            // Flagged services are handed to TaskExecutor and may still be pending when the loop
            // moves on. The others run inline, in set order, on whichever thread delivers the
            // network callback.
            if (service.isRunOnMainThread()) {
                ////  在主线程中执行Service的代码
                runService(context, service, jsonObject, param);
            } else {
                ////  在当前线程中直接执行Service的代码
                service.run(context, jsonObject, param);
            }
        }
    }

    public abstract String getTag();

    private <T> void runService(final Context context, final Service service, final JSONObject serviceData, final T param) {
        if (service == null) {
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                service.run(context, serviceData, param);
            }
        });
    }


}
