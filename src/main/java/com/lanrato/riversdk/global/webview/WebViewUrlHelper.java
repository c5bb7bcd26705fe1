/*
 * Both methods forward to GlobalUrlHelper unchanged; calling appendParams and then addLoginParams
 * gives the same link as WebUrlHelper.build.
 */
package com.lanrato.riversdk.global.webview;

import com.lanrato.riversdk.global.webview.utils.GlobalUrlHelper;

/**
 * Link parameters for pages opened by custom dialogs; GlobalUrlHelper does the work.
 */
public class WebViewUrlHelper {

    public static String appendParams(String url) {
        return GlobalUrlHelper.appendUrlParams(url);
    }

    public static String addLoginParams(String url) {
        return GlobalUrlHelper.addLoginParams(url);
    }
}
