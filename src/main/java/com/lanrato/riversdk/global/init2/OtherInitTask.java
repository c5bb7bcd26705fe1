/*
 * Runs the remaining SDK setup at background thread priority. It registers GlobalWebView as the
 * web view class and starts popups, purchases, the "global" web interceptor and resupply. It sets
 * whether purchase error dialogs are disabled from RiverSDK.HideErrorDialog, which defaults to
 * false, and leaves WelcomeDialog out of UI-show tracking. It then reports stored web operations,
 * starts chunks, job services and the Tca stage, and builds the share platform and listener maps.
 * Last come the SafetyNet attestation request with the current activity and the Play licensing
 * check.
 */
package com.lanrato.riversdk.global.init2;

import android.content.Context;
import android.os.Process;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.jobservice.JobServiceManager;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.monitor.DeviceEnviromentDetector;
import com.lanrato.riversdk.core.monitor.PlayLicensingChecker;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.net.chunks.ChunkManager;
import com.lanrato.riversdk.core.ResupplyManager;
import com.lanrato.riversdk.core.Task;
import com.lanrato.riversdk.core.share.ShareManager;
import com.lanrato.riversdk.core.share.listener.FacebookShareListener;
import com.lanrato.riversdk.core.share.listener.KakaoShareListener;
import com.lanrato.riversdk.core.share.listener.TwitterShareListener;
import com.lanrato.riversdk.core.share.platform.FacebookShare;
import com.lanrato.riversdk.core.share.platform.KakaoShare;
import com.lanrato.riversdk.core.share.platform.LineShare;
import com.lanrato.riversdk.core.share.platform.MessengerShare;
import com.lanrato.riversdk.core.share.platform.TwitterShare;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.PurchaseResultHandler;
import com.lanrato.riversdk.core.webveiew.WebViewManager;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.bind.popup.PopupHelper;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.tca.GlobalTcaManager;
import com.lanrato.riversdk.global.webview.GlobalWebviewInterceptor;
import com.lanrato.riversdk.global.webview.view.GlobalWebView;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Other initialization tasks
 */
public class OtherInitTask extends Task {
    private static final String TAG = "OtherInitTask";

    private Context appContext;
    private GlobalSDKApi sdkApi;

    public OtherInitTask(Context context, GlobalSDKApi globalSDKApi) {
        super(TAG);
        // Background priority, unlike CallbackInitTask, which runs at default priority.
        setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        appContext = context;
        sdkApi = globalSDKApi;
    }

    @Override
    public void execute() {
        WebViewManager.getInstance().setWebViewClass(GlobalWebView.class);

        PopupHelper.getInstance().init(appContext);

        sdkApi.getPurchaseBusiness().init(appContext);
        sdkApi.initWebInterceptor(appContext, "global", GlobalWebviewInterceptor.class);

        ResupplyManager.getInstance().init(appContext);

        //Order failed pop-up
        PurchaseResultHandler.setDisabled(GameConfig.getInstance().getSdkConfig().getBoolData("RiverSDK.HideErrorDialog", false));

        //WelcomeDialog is excluded from UI show tracking
        Set<String> igoreUIShowList = new HashSet<>();
        // The dialog is added by class name, the form in which RiverDataMonitor takes the ignore
        // list.
        igoreUIShowList.add(WelcomeDialog.class.getName());
        RiverDataMonitor.getInstance().addIgoreUIShowList(igoreUIShowList);

        //Web page operation event tracking
        WebOperationTrackManager.getInstance().reportExistedOperations();

        ChunkManager.init(appContext);

        JobServiceManager.getInstance().init(appContext);

        //Tca
        GlobalTcaManager.getInstance().runStage(appContext, 1, null, null);
        //Share
        EnumMap baseShares = new EnumMap<>(SocialType.class);
        // Five platforms get share implementations, but initShareListeners gives listeners only
        // for Facebook, Twitter and Kakao, so Messenger and Line have no listener entry.
        baseShares.put(SocialType.FACEBOOK_TYPE, new FacebookShare());
        baseShares.put(SocialType.MESSENGER_TYPE, new MessengerShare());
        baseShares.put(SocialType.TWITTER_TYPE, new TwitterShare());
        baseShares.put(SocialType.KAKAO_TYPE, new KakaoShare());
        baseShares.put(SocialType.LINE_TYPE, new LineShare());
        ShareManager.getInstance().init(baseShares, initShareListeners());

        //Risk control
        DeviceEnviromentDetector.requestSafetyNetAttestationResult(RiverSDKApplicationProxy.getCurrentActivity(), ResourceUtils.getString(appContext, "google_api_key"));
        //Play licensing check
        PlayLicensingChecker.getInstance(appContext).checkAccess();
    }

    /**
     * Raw EnumMap keyed by SocialType, passed to ShareManager next to the share implementations.
     */
    private EnumMap initShareListeners() {
        EnumMap baseShareListeners = new EnumMap<>(SocialType.class);
        baseShareListeners.put(SocialType.FACEBOOK_TYPE, new FacebookShareListener());
        baseShareListeners.put(SocialType.TWITTER_TYPE, new TwitterShareListener());
        baseShareListeners.put(SocialType.KAKAO_TYPE, new KakaoShareListener());
        return baseShareListeners;
    }
}
