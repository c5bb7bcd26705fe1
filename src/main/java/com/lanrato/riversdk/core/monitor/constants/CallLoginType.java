package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * The tracking label of each login type, the same labels RiverSDKApi tracks its login calls
 * under ("facebook", "google", "guest", ...).
 */
public class CallLoginType {

    private CallLoginType() {
    }

    /**
     * "" for null or a type without a label.
     */
    public static String get(UserType userType) {
        if (userType == null) {
            return "";
        }
        switch (userType) {
            case FACEBOOK_TYPE:
                return "facebook";
            case GOOGLE_TYPE:
                return "google";
            case TWITTER_TYPE:
                return "twitter";
            case LINE_TYPE:
                return "line";
            case NAVER_TYPE:
                return "naver";
            case HUAWEI_TYPE:
                return "huawei";
            case VK_TYPE:
                return "vk";
            case ANYNOMOUS_TYPE:
                return "guest";
            case NORMAL_TYPE:
                return "account";
            case DMM_TYPE:
                return "dmm";
            case MIGRATE_CODE:
                return "migrate_code";
            default:
                return "";
        }
    }
}
