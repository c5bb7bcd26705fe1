/*
 * Wires the global TCA flow onto TcaCore: a static block registers six actions under their config
 * keys, and a singleton turns stage requests into server calls. handleRequest maps stage 1 to an
 * sdkInit request and stage 2 to an sdkInit/enterServer request carrying the RoleData. Each
 * request takes its URL from ApiUrlProvider under type 7 and its params from getRequestParams for
 * the same stage. One ServerCheckInterceptor, built once in the constructor against the
 * sdkInit/checkTca URL, is returned for every trigger.
 */
package com.lanrato.riversdk.global.tca;

import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.core.TcaCore;
import com.lanrato.riversdk.core.LogUploadAction;
import com.lanrato.riversdk.core.ActionInterceptor;
import com.lanrato.riversdk.core.ServerCheckInterceptor;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.global.tca.action.AppScoreAction;
import com.lanrato.riversdk.global.tca.action.FloatViewAction;
import com.lanrato.riversdk.global.tca.action.GameButtonAction;
import com.lanrato.riversdk.global.tca.action.PopupAction;
import com.lanrato.riversdk.global.tca.action.PrivacyAction;

import java.util.Map;

/**
 * <p>TCA管理类</p>
 * <ul>
 *   <li>基础的TCA逻辑依赖于{@link TcaCore}本身的框架设计，可参照{@link TcaCore}内部逻辑</li>
 * </ul>
 * <ul>
 *   <li>阶段1：sdkInit</li>
 *   <li>阶段2：sdkInit/enterServer</li>
 *   <li>可配置的操作单元</li>
 *   <ul>
 *     <li>refreshRiverSdk：悬浮图标</li>
 *     <li>sdkPopup：弹窗</li>
 *     <li>appScore：评分</li>
 *     <li>openRule</li>
 *     <li>uploadLog：日志上报</li>
 *     <li>gameButton：游戏按钮</li>
 *   </ul>
 * </ul>
 */
public class GlobalTcaManager extends TcaCore {

    private static final String TAG = "GlobalTCACoreManager";

    static {
        // Runs once during class initialisation, which getInstance triggers before Holder builds
        // the instance, so all six actions are registered before the singleton exists.
        register("refreshRiverSdk", new FloatViewAction("refreshRiverSdk"));
        register("sdkPopup", new PopupAction("sdkPopup"));
        register("appScore", new AppScoreAction("appScore"));
        register("openRule", new PrivacyAction("openRule"));
        register("uploadLog", new LogUploadAction("uploadLog"));
        register("gameButton", new GameButtonAction("gameButton"));
    }

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialisation guarantees it is built exactly once, even across threads.
     */
    private static class Holder {
        public static final GlobalTcaManager INSTANCE = new GlobalTcaManager();
    }

    public static GlobalTcaManager getInstance() {
        return Holder.INSTANCE;
    }

    // 所有触发器共用的拦截器实例
    private final ActionInterceptor interceptor;

    @Override
    protected <T> void handleRequest(Context context, int stage, T data, Map<String, String> ext) {
        // Stage numbers match the ones passed to requestServer below. Any other stage value
        // does nothing.
        switch (stage) {
            case 1:
                // SDK初始化
                initSdk(context, ext);
                break;
            case 2:
                // 进游戏
                enterServer(context, (RoleData) data, ext);
                break;
        }
    }

    /**
     * Private so that instances come only from Holder; because interceptor is final, its check URL
     * is fixed when the singleton is built.
     */
    private GlobalTcaManager() {
        // 构造检查TCA接口的拦截器
        String sdkUrl = ApiUrlProvider.getInstance()
                .getUrl(7, "sdkInit/checkTca");
        interceptor = new ServerCheckInterceptor(sdkUrl);
    }

    private void initSdk(Context context, Map<String, String> ext) {
        String url = ApiUrlProvider.getInstance().getUrl(7, "sdkInit");
        // Stage 1 carries no role, so null is passed as the data argument.
        requestServer(context, 1, null, url, getRequestParams(1, ext));
    }

    private void enterServer(Context context, RoleData data, Map<String, String> ext) {
        String url = ApiUrlProvider.getInstance().getUrl(7, "sdkInit/enterServer");
        requestServer(context, 2, data, url, getRequestParams(2, ext));
    }

    @Override
    protected ActionInterceptor getInterceptor(Trigger trigger) {
        // 所有触发器复用同一个拦截器
        return interceptor;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }
}
