/*
 * Decides, as one node of a PrivacyHandler chain, whether the Korean age prompt must run before
 * the chain goes on. determineResult answers at once with accepted when the prompt does not apply.
 * Otherwise it posts the dialog to the UI thread and returns pending. The dialog's listener later
 * settles the same event through applyResult on the inherited currentEvent.
 */
package com.lanrato.riversdk.global.privacy;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.PrivacyEvent;
import com.lanrato.riversdk.core.PrivacyHandler;
import com.lanrato.riversdk.core.model.AccountInfo;
import com.lanrato.riversdk.global.callback.AgeCheckListener;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.view.AgeCheckDialog;

/**
 * First node of the consent chain: the Korean age gate, asked before login. It prompts only for
 * ko-KR with g1_age_level of 15 or more, until the player once confirms the age; under the age
 * refuses the chain.
 */
public class AgeCheckProcesser extends PrivacyHandler {
    private static final String TAG = "AgeCheckProcesser";

    private static final int MIN_CHECK_AGE = 15;

    public AgeCheckProcesser(Activity activity, PrivacyHandler next) {
        super(activity, next);
    }

    @Override
    protected int determineResult(PrivacyEvent event) {
        // Events with no prompt info, or triggered at any position other than POSITION_BEFORE,
        // pass straight through without any check of language or age.
        if (event.getPromptInfo() == null
                || event.getPromptInfo().getTriggerPosition() != PrivacyEvent.PromptInfo.POSITION_BEFORE) {
            return RESULT_ACCEPTED;
        }
        if (!"ko-KR".equals(AccountInfo.getInstance().getLanguage())) {
            return RESULT_ACCEPTED;
        }
        // The threshold comes from the game's integer resource g1_age_level: a level of 12 passes
        // without a prompt, while 15 or 19 shows it as long as the dao still asks for it.
        int ageLevel = activity.getResources().getInteger(ResourceUtils.getIntegerId(activity, "g1_age_level"));
        if (ageLevel < MIN_CHECK_AGE || !GlobalLoginDao.getInstance().isShowAgeClassificationDialog(activity)) {
            return RESULT_ACCEPTED;
        }
        LogHelper.d(TAG, "show age check, level " + ageLevel);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AgeCheckDialog(activity, new AgeCheckListener() {
                    @Override
                    public void satifyRequiredAge() {
                        // The confirmation is stored before the chain resumes, so it is on record
                        // however the later nodes end.
                        GlobalLoginDao.getInstance().setShowAgeClassificationDialog(activity, 2);
                        applyResult(currentEvent, RESULT_ACCEPTED);
                    }

                    @Override
                    public void underRequiredAge() {
                        applyResult(currentEvent, RESULT_REFUSED);
                    }
                }).show();
            }
        });
        return RESULT_PENDING;
    }
}
