/*
 * Shows the SDK update dialog unless the RiverSDK.CloseUpdate config flag turns it off. The check
 * URL is resolved through ApiUrlProvider, and the dialog text, message and button label come from
 * string resources.
 */
package com.lanrato.riversdk.global.init2;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.GameConfig;
import com.lanrato.riversdk.core.net.host.provider.ApiUrlProvider;
import com.lanrato.riversdk.core.Task;
import com.lanrato.riversdk.core.util.UpdateDialogHelper;
import com.lanrato.riversdk.global.GlobalSDKApi;

/**
 * Check SDK updates
 */
public class SdkUpdateTask extends Task {
    private static final String TAG = "SDKUpdateTask";

    private Context appContext;
    private GlobalSDKApi sdkApi;

    public SdkUpdateTask(Context context, GlobalSDKApi globalSDKApi) {
        super(TAG);
        appContext = context;
        sdkApi = globalSDKApi;
    }

    @Override
    public void execute() {
        // Read without a default; the update check runs unless the flag is true.
        boolean closeUpdate = GameConfig.getInstance().getSdkConfig().getBoolData("RiverSDK.CloseUpdate");
        LogHelper.d(TAG, "closeUpdate:" + closeUpdate);

        if (!closeUpdate) {
            // The startup_login_cv endpoint is resolved through ApiUrlProvider like the other
            // endpoints here.
            String url = ApiUrlProvider.getInstance().getUrl(1, "startup_login_cv");
            // Dialog text, message and button label are string resources looked up on the app
            // context.
            UpdateDialogHelper.showUpdateDialog(appContext, url,
                    ResourceUtils.getString(appContext,"g1_sdk_update_dialog_text"),
                    ResourceUtils.getString(appContext,"g1_sdk_update_message"),
                    ResourceUtils.getString(appContext,"g1_sdk_update_btn_text"));
        }
    }
}
