/*
 * Lets the host decide how the SDK's custom dialogs open a link, in a browser or in a web view.
 * Two flags decide whether login info and common params are added, and the web view call also
 * passes a Bundle of extra data.
 */
package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens the links of the SDK's custom dialogs, adding the login info and the common params when
 * asked.
 */
public interface CustomDialogCallback {

    void openBrowser(Activity activity, String url, boolean shouldAddLoginInfo, boolean shouldAddCommonParams);

    void openWebview(Activity activity, String url, boolean shouldAddLoginInfo, boolean shouldAddCommonParams, Bundle bundle);
}
