/*
 * Runs the privacy-policy step of the consent chain; when a prompt is needed it shows the prompt
 * on the UI thread and returns pending. showPrivacy and showRefuse call each other through their
 * callbacks: cancelling the policy leads to the refuse confirmation, and backing out of that shows
 * the native policy dialog again. Every outcome ends in applyResult on the inherited currentEvent.
 * Accepting, or confirming the refusal, also writes the agreement state in GlobalLoginDao that
 * determineResult reads on the next event.
 */
package com.lanrato.riversdk.global.privacy;

import android.app.Activity;
import android.app.Dialog;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.PrivacyEvent;
import com.lanrato.riversdk.core.PrivacyHandler;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.global.init.ResourceAdapterProvider;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.view.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog;
import com.lanrato.riversdk.global.resource.PrivayDialogProvider;

/**
 * Consent node for the game's privacy policy, by the stored rule (RULE_STYLE): 0 accepts at once,
 * 3 shows the web page, any other value the native dialog. A stored agreement accepts at once.
 * Declining asks "really refuse?" (unless the native provider skips it): confirming refuses the
 * chain, going back shows the policy again (the web page stays open under it).
 */
public class GamePrivacyProcesser extends PrivacyHandler {
    private static final String TAG = "GamePrivacyProcesser";

    private static final int TYPE_NONE = 0;
    private static final int TYPE_WEB_PRIVACY = 3;

    public GamePrivacyProcesser(Activity activity, PrivacyHandler next) {
        super(activity, next);
    }

    @Override
    protected int determineResult(PrivacyEvent event) {
        // Rule 0 skips the prompt whatever the agreement state; any other rule skips it only once
        // an agreement is stored.
        int dialogType = GlobalLoginDao.getInstance().getShowPrivacyRule(activity);
        if (dialogType == TYPE_NONE || GlobalLoginDao.getInstance().getAgreementState(activity)) {
            return RESULT_ACCEPTED;
        }
        LogHelper.d(TAG, "show privacy, type " + dialogType);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPrivacy();
            }
        });
        return RESULT_PENDING;
    }

    private void showPrivacy() {
        // The rule is read again because showRefuse calls back into this method; isWeb and
        // provider are final so the callback below can capture them.
        final boolean isWeb = GlobalLoginDao.getInstance().getShowPrivacyRule(activity) == TYPE_WEB_PRIVACY;
        // provider is null on the web path; the short-circuit in onCancel reaches
        // provider.shouldRefuse() only when isWeb is false.
        final PrivayDialogProvider provider = isWeb ? null : ResourceAdapterProvider.getPrivacyDialogProvider();
        BaseCallback callback = new BaseCallback() {
            @Override
            public void onConfirm() {
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                applyResult(currentEvent, RESULT_ACCEPTED);
            }

            @Override
            public void onCancel() {
                // A provider that asks no "really refuse?" step refuses at once.
                if (isWeb || provider.shouldRefuse()) {
                    showRefuse();
                } else {
                    applyResult(currentEvent, RESULT_REFUSED);
                }
            }
        };
        if (isWeb) {
            new GlobalWebPrivacyDialog(activity, callback).show();
        } else {
            Dialog dialog = provider.createDialog(activity, callback);
            dialog.show();
        }
    }

    private void showRefuse() {
        new RefusePrivacyDialog(activity, new BaseCallback() {
            @Override
            public void onConfirm() {
                // Storing false keeps getAgreementState false, so determineResult prompts again on
                // a later event unless the rule is 0.
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), false);
                applyResult(currentEvent, RESULT_REFUSED);
            }

            @Override
            public void onCancel() {
                // the web page is still open underneath
                if (GlobalLoginDao.getInstance().getShowPrivacyRule(activity) != TYPE_WEB_PRIVACY) {
                    showPrivacy();
                }
            }
        }).show();
    }
}
