/*
 * Maps login user types to the button views and the short platform codes that the login screens
 * use. createButton builds one authorized-login button for a user type, and every button gets the
 * same presenter and callback. getThirdLoginTypes and isThirdLoginSupported both read the
 * string-array resource g1_sdk_third_login_type_array. The first turns each entry into a
 * two-letter code, and the second checks whether a type's enum name appears in the array.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.LoginCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.account.presenter.LoginPresenter;
import com.lanrato.riversdk.global.login.view.BaseAuthorizedLoginButton;
import com.lanrato.riversdk.global.login.view.FbAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.GoogleAuthrizedLoginBtn;
import com.lanrato.riversdk.global.login.view.GuestAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.LineAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.NaverAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.TWAuthorizedLoginBtn;

import java.util.ArrayList;
import java.util.List;

public class AuthorizedLoginButtonFactory {
    /**
     * Google and Huawei share the Google button class. Any type without a case here, such as
     * VK_TYPE or MIGRATE_CODE, returns null, so callers must skip a null result rather than add it
     * to a layout.
     */
    public static BaseAuthorizedLoginButton createButton(UserType userType, Context context, LoginPresenter
            loginPresenter, LoginCallback callbackProxy) {
        switch (userType) {
            case GOOGLE_TYPE:
            case HUAWEI_TYPE:
                return new GoogleAuthrizedLoginBtn(context, loginPresenter, callbackProxy);
            case FACEBOOK_TYPE:
                return new FbAuthorizedLoginBtn(context, loginPresenter, callbackProxy);
            case TWITTER_TYPE:
                return new TWAuthorizedLoginBtn(context, loginPresenter, callbackProxy);
            case LINE_TYPE:
                return new LineAuthorizedLoginBtn(context, loginPresenter, callbackProxy);
            case NAVER_TYPE:
                return new NaverAuthorizedLoginBtn(context, loginPresenter, callbackProxy);
            case ANYNOMOUS_TYPE:
                return new GuestAuthorizedLoginBtn(context, loginPresenter, callbackProxy);
            default:
                return null;
        }
    }

    /**
     * 获取第三方登录的类型 code
     */
    public static List<String> getThirdLoginTypes(Context context) {
        // The list is created before the try, so a missing resource or a failed lookup still
        // returns the codes added so far, possibly none, instead of throwing.
        List<String> thirdLoginTypes = new ArrayList<String>();
        try {
            String arrayName = "g1_sdk_third_login_type_array";
            int resourceId = ResourceUtils.getArrayId(context, arrayName);
            String[] thirdLoginList = context.getResources().getStringArray(resourceId);

            for (String loginType : thirdLoginList) {
                // Types with no case below, including the anonymous guest type, add nothing. An
                // array naming Google, guest and Line gives [gp, ln] in array order, and a type
                // listed twice is added twice.
                UserType userType = UserType.toUserType(loginType);
                switch (userType) {
                    case GOOGLE_TYPE:
                        thirdLoginTypes.add("gp");
                        break;
                    case HUAWEI_TYPE:
                        thirdLoginTypes.add("hw");
                        break;
                    case FACEBOOK_TYPE:
                        thirdLoginTypes.add("fb");
                        break;
                    case TWITTER_TYPE:
                        thirdLoginTypes.add("tw");
                        break;
                    case LINE_TYPE:
                        thirdLoginTypes.add("ln");
                        break;
                    case NAVER_TYPE:
                        thirdLoginTypes.add("nv");
                        break;
                    case VK_TYPE:
                        thirdLoginTypes.add("vk");
                        break;
                    case MIGRATE_CODE:
                        thirdLoginTypes.add("mg");
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return thirdLoginTypes;
    }

    public static boolean isThirdLoginSupported(Context context, UserType userType) {
        String arrayName = "g1_sdk_third_login_type_array";
        int resourceId = ResourceUtils.getArrayId(context, arrayName);
        // Unlike getThirdLoginTypes, nothing here catches exceptions, so a failed resource lookup
        // propagates to the caller.
        String[] thirdLoginList = context.getResources().getStringArray(resourceId);
        if (thirdLoginList != null) {
            for (String loginType : thirdLoginList) {
                // The raw resource string must equal the enum constant's name exactly, e.g.
                // GOOGLE_TYPE, with case counting. The first match returns true.
                if (loginType.equals(userType.name())) return true;
            }
        }

        return false;
    }
}
