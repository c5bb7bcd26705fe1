/*
 * Adds nothing to NoticePermissionDialog: the activity and builder go straight to the parent, so
 * its look and behaviour are entirely the parent's.
 */
package com.lanrato.riversdk.global.view;

import android.app.Activity;

import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;

/**
 * The global platform's notification-permission dialog.
 */
public class GlobalNoticePermDialog extends NoticePermissionDialog {

    public GlobalNoticePermDialog(Activity activity, NoticePermissionDialog.Builder builder) {
        super(activity, builder);
    }
}
