/*
 * Keeps login-related state for the global SDK flavour in shared preferences, through SpHelper,
 * across three stores: SP_NAME for this class's own settings, LoginDao.ACCOUNT_INFO_SP_NAME for
 * the display name and per-provider bind info, and LoginDao.LOGIN_SP_NAME for the saved password,
 * the account list and float-view function info. A single lazily built instance serves all
 * callers. Passwords are encrypted with AesHelper on the way in and decrypted on the way out, so
 * callers hand over and get back plain text. saveLoginInfo copies a server JSON reply into both
 * the in-memory GlobalUserInfo and the inherited saveBundle, and the provider getters read the
 * same key names back with "0" or "" as defaults.
 */
package com.lanrato.riversdk.global.login.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.common.utils.SpHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.account.dao.LoginDao;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.login.model.LoginAccount;
import com.lanrato.riversdk.core.AesHelper;
import com.lanrato.riversdk.global.model.GlobalUserInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Overrides saveUserData, saveAccount, getAccounts, setPassword, getPassword and addAccount from
 * LoginDao to add display-name handling and password encryption; the other methods are extra
 * preference accessors.
 */
public class GlobalLoginDao extends LoginDao {

    /**
     * Used as the log tag when a stored FunctionInfo fails to parse.
     */
    public static final String TAG = "GlobalLoginDao";
    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully built
     * object.
     */
    private static volatile GlobalLoginDao instance;
    /**
     * Store for the settings owned by this class; the credential and bind data live in the
     * LoginDao stores instead.
     */
    protected static String SP_NAME = "RIVERSDK_GLOBAL_LOGIN_SP_STORAGE";

    /****************************************************************************************
     * common api
     ***************************************************************************************/
    public static GlobalLoginDao getInstance() {
        // Checked once without the lock for the common case and again inside it, so two threads
        // racing on first use still build only one instance.
        if (instance == null) {
            synchronized (GlobalLoginDao.class) {
                if (instance == null) {
                    instance = new GlobalLoginDao();
                }
            }
        }
        return instance;
    }

    private GlobalLoginDao() {
    }

    /**
     * get display name
     */
    public String getDisplayName(Context context) {
        // Read from ACCOUNT_INFO_SP_NAME, not SP_NAME, and "" until saveUserData or setDisplayName
        // has stored a value.
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_DISPLAY_NAME", "");
    }

    /**
     * set display name
     */
    public void setDisplayName(Context context, String displayName) {
        SpHelper.put(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_DISPLAY_NAME", displayName);
    }

    /**
     * get user mode
     *
     * @param context
     * @return
     */
    public String getUserMode(Context context) {
        // "2" is returned when no mode has ever been saved.
        return SpHelper.get(context, SP_NAME, "PREF_USER_MODE", "2");
    }

    /**
     * set user mode
     *
     * @param context
     */
    public void setUserMode(Context context, String mode) {
        SpHelper.put(context, SP_NAME, "PREF_USER_MODE", mode);
    }

    /**
     * get agreement state, true for agree and vice versa
     *
     * @param context
     * @return
     */
    public boolean getAgreementState(Context context) {
        // false until setAgreementState(context, true) is called.
        return SpHelper.get(context, SP_NAME, "PREF_AGREEMENT_STATE", false);
    }

    /**
     * set agreement state
     *
     * @param context
     * @param state   true for agree
     */
    public void setAgreementState(Context context, boolean state) {
        SpHelper.put(context, SP_NAME, "PREF_AGREEMENT_STATE", state);
    }

    /**
     * 是否弹出年龄分级弹窗
     *
     * @param context
     * @return 保存的状态位为1时返回true, 默认为1
     */
    public boolean isShowAgeClassificationDialog(Context context) {
        // The default is 1, so a fresh install shows the dialog.
        int showThisTime = SpHelper.get(context, SP_NAME, "PREF_SHOW_AGE_CLASSIFICATION_DIALOG", 1);
        // Only an exact 1 means show: 1 or missing gives true, while 0, 2 or any other saved value
        // gives false.
        return showThisTime == 1;
    }

    /**
     * 设置是否弹出年龄分级弹窗
     *
     * @param context
     * @param value
     */
    public void setShowAgeClassificationDialog(Context context, int value) {
        SpHelper.put(context, SP_NAME, "PREF_SHOW_AGE_CLASSIFICATION_DIALOG", value);
    }

    /**
     * 获取展示的隐私规则类型
     *
     * @param context
     * @return
     */
    public int getShowPrivacyRule(Context context) {
        // 0 when nothing has been saved.
        return SpHelper.get(context, SP_NAME, "PREF_SHOW_PRIVACY_RULE", 0);
    }

    /**
     * 保存展示的隐私规则类型
     *
     * @param context
     * @param type
     */
    public void setShowPrivacyRule(Context context, int type) {
        SpHelper.put(context, SP_NAME, "PREF_SHOW_PRIVACY_RULE", type);
    }


    /**
     * save user data, and the display name if present
     *
     * @param context
     * @param userType
     */
    @Override
    public void saveUserData(Context context, UserType userType, JSONObject userJson) {
        // The base class saves its data first; the display name is handled afterwards only for
        // this flavour.
        super.saveUserData(context, userType, userJson);
        // Keyed on presence, not content: a reply carrying DISPLAY_NAME as an empty string
        // overwrites a previously stored name with "", while a reply without the key leaves both
        // the stored and the in-memory name as they were.
        if (userJson != null && userJson.has("DISPLAY_NAME")) {
            String displayName = userJson.optString("DISPLAY_NAME");
            this.setDisplayName(context, displayName);
            GlobalUserInfo.getInstance().setDisplayName(displayName);
        }
    }

    /**
     * save Accounts
     *
     * @param context
     * @param username
     * @param password
     */
    @Override
    public void saveAccount(Context context, String username, String password, UserType userType) {
        // Only NORMAL_TYPE logins with both a non-empty username and password are remembered;
        // other types skip the credential steps.
        if (UserType.NORMAL_TYPE == userType) {
            if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
                // Both setPassword and addAccount encrypt internally, so the plain password must
                // be passed here; a pre-encrypted value would be encrypted twice.
                setUserName(context, username);
                setPassword(context, password);
                addAccount(context, username, password);
            }
        }
        // Runs for every call, whatever the type and even when the credentials were empty, so the
        // user type and logged-in flag are always updated.
        setUserType(context, userType);
        setLoginState(context, true);
    }

    /**
     * get account list
     *
     * @param context
     * @return
     */
    @Override
    public ArrayList<LoginAccount> getAccounts(Context context) {
        // Filled through addAccount, whose passwords are already encrypted before the base class
        // stores them.
        String accounts = SpHelper.get(context, LoginDao.LOGIN_SP_NAME, "PREF_ACCOUNTS", "");
        ArrayList<LoginAccount> list = new ArrayList<>();
        if (StringUtils.isNotEmpty(accounts)) {
            // Each comma-separated entry is read as name-ciphertext, split at its last '-' (the
            // ciphertext has none, a name may). For example, "a-X,b-c-Y" gives two accounts, a with
            // decrypt(X) and b-c with decrypt(Y), in stored order. An empty stored value gives an
            // empty list, never null.
            String[] accountArray = accounts.split(",");
            if (accountArray != null && accountArray.length != 0) {
                String keyAndValue[];
                LoginAccount loginAccount;
                for (int i = 0; i < accountArray.length; i++) {
                    keyAndValue = accountArray[i].split(LoginDao.LAST_HYPHEN);
                    // Each entry yields a LoginAccount with the name as stored and the password
                    // decrypted back to plain text.
                    loginAccount = new LoginAccount(keyAndValue[0],
                            AesHelper.getInstance().decrypt(keyAndValue[1]));
                    list.add(loginAccount);
                }
            }
        }
        return list;
    }

    /**
     * set user password
     *
     * @param context
     * @param password
     */
    @Override
    public void setPassword(Context context, String password) {
        // null or "" is stored unchanged; only a non-empty password is encrypted.
        String storedValue = password;
        if (StringUtils.isNotEmpty(storedValue)) {
            // The ciphertext, not the plain text, is what ends up under PREF_PWD.
            storedValue = AesHelper.getInstance().encrypt(password);
        }
        SpHelper.put(context, LoginDao.LOGIN_SP_NAME, "PREF_PWD", storedValue);
    }

    /**
     * get user password
     *
     * @param context
     */
    @Override
    public String getPassword(Context context) {
        String value = SpHelper.get(context, LoginDao.LOGIN_SP_NAME, "PREF_PWD", "");
        // Skipping decrypt for an empty value lets a never-set password come back as "" rather
        // than passing "" to AesHelper.
        if (StringUtils.isNotEmpty(value)) {
            value = AesHelper.getInstance().decrypt(value);
        }
        return value;
    }

    @Override
    public void addAccount(Context context, String account, String password) {
        // An entry with an empty name or password is dropped silently, so the account list never
        // holds a half-filled pair.
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(password)) {
            return;
        }
        // The base class receives ciphertext, which getAccounts later decrypts per entry.
        super.addAccount(context, account, AesHelper.getInstance().encrypt(password));
    }

    /**
     * 用户的登录信息
     *
     * @param context
     * @param data
     */
    public void saveLoginInfo(Context context, UserType userType, JSONObject data) throws RuntimeException {
        // data must be non-null; optString returns "" for any absent key, so each of the seven
        // provider groups (GP, FB, TW, LINE, NAVER, HW, VK) is always written, absent fields as
        // empty strings.
        String bindGp = data.optString("IS_BIND_GP");
        GlobalUserInfo.getInstance().setIsBindGp(bindGp);
        String name = data.optString("GP_NAME");
        GlobalUserInfo.getInstance().setGpName(name);
        String account = data.optString("GP_ACCOUNT");
        GlobalUserInfo.getInstance().setGpAccount(account);

        String bindFb = data.optString("IS_BIND_FB");
        GlobalUserInfo.getInstance().setIsBindFb(bindFb);
        String fbName = data.optString("FB_NAME");
        GlobalUserInfo.getInstance().setFbName(fbName);
        String fbAccount = data.optString("FB_ACCOUNT");
        GlobalUserInfo.getInstance().setFbAccount(fbAccount);

        String bindTw = data.optString("IS_BIND_TW");
        GlobalUserInfo.getInstance().setIsBindTw(bindTw);
        String twName = data.optString("TW_NAME");
        GlobalUserInfo.getInstance().setTwName(twName);
        String twAccount = data.optString("TW_ACCOUNT");
        GlobalUserInfo.getInstance().setTwAccount(twAccount);

        //LINE
        String isBindLine = data.optString("IS_BIND_LINE");
        GlobalUserInfo.getInstance().setIsBindLine(isBindLine);
        String lineName = data.optString("LINE_NAME");
        GlobalUserInfo.getInstance().setLineName(lineName);
        String lineAccount = data.optString("LINE_ACCOUNT");
        GlobalUserInfo.getInstance().setLineAccount(lineAccount);

        //NAVER
        String isBindNaver = data.optString("IS_BIND_NAVER");
        GlobalUserInfo.getInstance().setIsBindNaver(isBindNaver);
        String naverName = data.optString("NAVER_NAME");
        GlobalUserInfo.getInstance().setNaverName(naverName);
        String naverAccount = data.optString("NAVER_ACCOUNT");
        GlobalUserInfo.getInstance().setNaverAccount(naverAccount);

        //华为
        String isBindHw = data.optString("IS_BIND_HW");
        GlobalUserInfo.getInstance().setIsBindHw(isBindHw);
        String huaweiName = data.optString("HUAWEI_NAME");
        GlobalUserInfo.getInstance().setHuaweiName(huaweiName);
        String huaweiAccount = data.optString("HUAWEI_ACCOUNT");
        GlobalUserInfo.getInstance().setHuaweiAccount(huaweiAccount);

        //VK
        String isBindVk = data.optString("IS_BIND_VK");
        GlobalUserInfo.getInstance().setIsBindVk(isBindVk);
        String vkName = data.optString("VK_NAME");
        GlobalUserInfo.getInstance().setVkName(vkName);
        String vkAccount = data.optString("VK_ACCOUNT");
        GlobalUserInfo.getInstance().setVkAccount(vkAccount);

        // The same values are then persisted so the getters below can return them after a restart,
        // without needing GlobalUserInfo to be populated.
        Bundle bundle = new Bundle();
        //google
        bundle.putString("PREF_IS_BIND_GP", bindGp);
        bundle.putString("PREF_GP_NAME", name);
        bundle.putString("PREF_GP_ACCOUNT", account);

        //fb
        bundle.putString("PREF_IS_BIND_FB", bindFb);
        bundle.putString("PREF_FB_NAME", fbName);
        bundle.putString("PREF_FB_ACCOUNT", fbAccount);

        //twitter
        bundle.putString("PREF_IS_BIND_TW", bindTw);
        bundle.putString("PREF_TW_NAME", twName);
        bundle.putString("PREF_TW_ACCOUNT", twAccount);

        //LINE
        bundle.putString("PREF_IS_BIND_LINE", isBindLine);
        bundle.putString("PREF_LINE_NAME", lineName);
        bundle.putString("PREF_LINE_ACCOUNT", lineAccount);

        //NAVER
        bundle.putString("PREF_IS_BIND_NAVER", isBindNaver);
        bundle.putString("PREF_NAVER_NAME", naverName);
        bundle.putString("PREF_NAVER_ACCOUNT", naverAccount);

        //HUAWEI
        bundle.putString("PREF_IS_BIND_HUAWEI", isBindHw);
        bundle.putString("PREF_HUAWEI_NAME", huaweiName);
        bundle.putString("PREF_HUAWEI_ACCOUNT", huaweiAccount);

        //VK
        bundle.putString("PREF_IS_BIND_VK", isBindVk);
        bundle.putString("PREF_VK_NAME", vkName);
        bundle.putString("PREF_VK_ACCOUNT", vkAccount);

        // saveBundle comes from LoginDao; getInstance() returns this same object because the
        // constructor is private.
        getInstance().saveBundle(context, bundle);

    }

    /***************************************************************************************
     * google
     ***************************************************************************************/
    public String getGpBindState(Context context) {
        // "0" is returned until a bind state has been saved; the GP name and account getters below
        // default to "".
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_IS_BIND_GP", "0");
    }

    public String getGpName(Context context) {
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_GP_NAME", "");
    }

    public String getGpAccount(Context context) {
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_GP_ACCOUNT", "");
    }

    /**
     * 判断FloatView是否永远不显示
     *
     * @param context
     * @return
     */
    public boolean isFloatViewNeverShow(Context context) {
        // false by default, so the float view is shown unless the user has opted out.
        return SpHelper.get(context, SP_NAME, "PREF_FLOATVIEW_NEVER_SHOW", false);
    }

    /**
     * 用户选择是否永远不显示FloatView
     *
     * @param context
     * @param isNeverShow boolean
     */
    public void setFloatViewNeverShow(Context context, boolean isNeverShow) {
        SpHelper.put(context, SP_NAME, "PREF_FLOATVIEW_NEVER_SHOW", isNeverShow);
    }

    /**
     * 获取浮窗的url地址
     *
     * @param context
     * @return
     */
    public String getFloatViewUrl(Context context) {
        // "" until a URL has been saved.
        return SpHelper.get(context, SP_NAME, "PREF_FLOAT_VIEW_URL", "");
    }

    /**
     * 保存浮窗的url地址
     *
     * @param context
     * @param url     url地址
     */
    public void setFloatViewUrl(Context context, String url) {
        SpHelper.put(context, SP_NAME, "PREF_FLOAT_VIEW_URL", url);
    }

    /**
     * 判断是否首次migrate code登录
     *
     * @param context
     * @return
     */
    public boolean isFirstMigrateCodeLogin(Context context) {
        // false when the flag was never set.
        return SpHelper.get(context, SP_NAME, "PREF_FIRST_MIGRATE_CODE_LOGIN", false);
    }

    /**
     * 设置是否首次migrate code登录
     *
     * @param context
     * @param isFirst boolean
     */
    public void setFirstMigrateCodeLogin(Context context, boolean isFirst) {
        SpHelper.put(context, SP_NAME, "PREF_FIRST_MIGRATE_CODE_LOGIN", isFirst);
    }

    /**
     * 保存float功能性的信息返回
     *
     * @param context
     * @param functionInfo
     */
    public void saveFloatViewFunInfo(Context context, FunctionInfo functionInfo) {
        if (functionInfo != null) {
            // Stored as JSON text so getFloatViewFunInfo can rebuild a FunctionInfo from it.
            String value = JsonUtils.getInstance().toJson(functionInfo);
            SpHelper.put(context, LoginDao.LOGIN_SP_NAME, "PREF_FLOAT_VIEW_FUN_INFO", value);
        } else {
            // A null argument clears the entry by storing "", which getFloatViewFunInfo turns back
            // into null.
            SpHelper.put(context, LoginDao.LOGIN_SP_NAME, "PREF_FLOAT_VIEW_FUN_INFO", "");
        }
    }

    /**
     * 获取FloatView功能性
     *
     * @param context
     * @return
     */
    public FunctionInfo getFloatViewFunInfo(Context context) {
        String funInfo = SpHelper.get(context, LoginDao.LOGIN_SP_NAME, "PREF_FLOAT_VIEW_FUN_INFO", "");
        // Both a never-saved entry and a cleared one return null without parsing.
        if (StringUtils.isEmpty(funInfo)) {
            return null;
        }
        try {
            // The stored JSON is mapped back onto FunctionInfo by JsonUtils.
            return JsonUtils.getInstance().fromJson(funInfo, FunctionInfo.class);
        } catch (Exception e) {

            e.printStackTrace();

            // Any parse failure is logged and reported as null, so callers treat corrupt data the
            // same as no data.
            LogHelper.e(TAG, "getFloatViewFunInfo error:" + e.toString());
            return null;
        }
    }


    /***************************************************************************************
     * fb
     ***************************************************************************************/
    public String getFbBindState(Context context) {
        // Like the other bind-state getters, this reads a key that saveLoginInfo puts in its
        // bundle, with "0" as the default.
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_IS_BIND_FB", "0");
    }

    public String getFbName(Context context) {
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_FB_NAME", "");
    }

    public String getFbAccount(Context context) {
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_FB_ACCOUNT", "");
    }

    /***************************************************************************************
     * twitter
     ***************************************************************************************/
    public String getTwBindState(Context context) {
        // The TW group follows the same pattern: state defaults to "0", name and account to "".
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_IS_BIND_TW", "0");
    }

    public String getTwName(Context context) {
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_TW_NAME", "");
    }

    public String getTwAccount(Context context) {
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_TW_ACCOUNT", "");
    }

    /***************************************************************************************
     * LINE
     ***************************************************************************************/
    public String getLineBindState(Context context) {
        // Stored under PREF_IS_BIND_LINE, which matches the bundle key in saveLoginInfo.
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_IS_BIND_LINE", "0");
    }

    public String getLineName(Context context) {
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_LINE_NAME", "");
    }

    public String getLineAccount(Context context) {
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_LINE_ACCOUNT", "");
    }

    /***************************************************************************************
     * Naver
     ***************************************************************************************/
    public String getNaverBindState(Context context) {
        // Default "0" until saveLoginInfo has stored a NAVER state.
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_IS_BIND_NAVER", "0");
    }

    public String getNaverName(Context context) {
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_NAVER_NAME", "");
    }

    public String getNaverAccount(Context context) {
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_NAVER_ACCOUNT", "");
    }

    /***************************************************************************************
     * Huawei
     ***************************************************************************************/
    public String getHuaweiBindState(Context context) {
        // Reads PREF_IS_BIND_HUAWEI, the bundle key saveLoginInfo fills from the JSON field
        // IS_BIND_HW.
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_IS_BIND_HUAWEI", "0");
    }

    /**
     * The name and account keys use the HUAWEI spelling in both the JSON reply and the stored key.
     */
    public String getHuaweiName(Context context) {
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_HUAWEI_NAME", "");
    }

    public String getHuaweiAccount(Context context) {
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_HUAWEI_ACCOUNT", "");
    }

    /***************************************************************************************
     * Vk
     ***************************************************************************************/
    public String getVkBindState(Context context) {
        // The last provider group; like the others it returns "0" before any login reply has been
        // saved.
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_IS_BIND_VK", "0");
    }

    public String getVkName(Context context) {
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_VK_NAME", "");
    }

    public String getVkAccount(Context context) {
        return SpHelper.get(context, LoginDao.ACCOUNT_INFO_SP_NAME, "PREF_VK_ACCOUNT", "");
    }


}
