/*
 * Keeps the current account, role and language in one lazily made singleton whose fields are
 * volatile, so every thread reads the latest value. Setters write memory first and then queue a
 * SharedPreferences write, and the loaders copy stored values back into the fields. Storage uses
 * the application context when none is given. With no context at all, a setter still changes
 * memory but nothing is stored.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * The SDK account, the role the game reported and the SDK language. Each setter keeps the value
 * in memory and in SharedPreferences; loadAccount and loadRole read them back at start.
 * isLoggedIn is for this run only: it is true from a login until a logout.
 */
public class AccountInfo {
    private static final String SP_NAME = "RIVERSDK_ACCOUNT_STATE_SP_STORAGE";

    private static final String PREF_UID = "PREF_UID";
    private static final String PREF_LOGIN_TOKEN = "PREF_LOGIN_TOKEN";
    private static final String PREF_LOGIN_NAME = "PREF_LOGIN_NAME";
    private static final String PREF_ACCOUNT_TYPE = "PREF_ACCOUNT_TYPE";
    private static final String PREF_LANGUAGE = "PREF_LANGUAGE";
    private static final String PREF_LANGUAGE_CODE = "PREF_LANGUAGE_CODE";
    private static final String PREF_SERVER_ID = "PREF_SERVER_ID";
    private static final String PREF_ROLE_ID = "PREF_ROLE_ID";
    private static final String PREF_ROLE_NAME = "PREF_ROLE_NAME";
    private static final String PREF_ROLE_LEVEL = "PREF_ROLE_LEVEL";

    private static volatile AccountInfo instance;

    /**
     * Null until loaded or set; the loaders use null as the default for every missing string.
     */
    private volatile String uid;
    private volatile String loginToken;
    private volatile String loginName;
    private volatile String currentAccountType;
    private volatile String language;
    /**
     * 0 means no code was stored or set.
     */
    private volatile int languageCode;
    private volatile String gameServerId;
    private volatile String roleId;
    private volatile String roleName;
    private volatile String roleLevel;
    /**
     * Never saved, so each start begins logged out whatever the stored account holds.
     */
    private volatile boolean loggedIn;

    public static AccountInfo getInstance() {
        if (instance == null) {
            synchronized (AccountInfo.class) {
                if (instance == null) {
                    instance = new AccountInfo();
                }
            }
        }
        return instance;
    }

    private AccountInfo() {
    }

    /**
     * Reads the stored account (uid, login token, login name, account type) and language.
     */
    public void loadAccount(Context context) {
        SharedPreferences sp = getPreferences(context);
        // With no context available, nothing is read and the fields keep their current values.
        if (sp == null) {
            return;
        }
        // A key missing from the file yields null, so a fresh install loads every string field as
        // null and languageCode as 0.
        uid = sp.getString(PREF_UID, null);
        loginToken = sp.getString(PREF_LOGIN_TOKEN, null);
        loginName = sp.getString(PREF_LOGIN_NAME, null);
        currentAccountType = sp.getString(PREF_ACCOUNT_TYPE, null);
        language = sp.getString(PREF_LANGUAGE, null);
        languageCode = sp.getInt(PREF_LANGUAGE_CODE, 0);
    }

    /**
     * Reads the stored game server and role.
     */
    public void loadRole(Context context) {
        SharedPreferences sp = getPreferences(context);
        if (sp == null) {
            return;
        }
        gameServerId = sp.getString(PREF_SERVER_ID, null);
        roleId = sp.getString(PREF_ROLE_ID, null);
        roleName = sp.getString(PREF_ROLE_NAME, null);
        roleLevel = sp.getString(PREF_ROLE_LEVEL, null);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
        save(PREF_UID, uid);
    }

    /**
     * The session token the server gave at login.
     */
    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
        save(PREF_LOGIN_TOKEN, loginToken);
    }

    /**
     * The SDK account name of the logged-in user.
     */
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
        save(PREF_LOGIN_NAME, loginName);
    }

    /**
     * Short name of the account type in use ("fb", "google", "tw", "line", "naver", "huawei",
     * "vk" ...).
     */
    public void setCurrentAccountType(String currentAccountType) {
        this.currentAccountType = currentAccountType;
        save(PREF_ACCOUNT_TYPE, currentAccountType);
    }

    /**
     * The SDK language tag, e.g. "en-US" or "ko-KR".
     */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
        save(PREF_LANGUAGE, language);
    }

    /**
     * The SDK language code (see SdkUtil); 0 when none was set.
     */
    public int getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(int languageCode) {
        this.languageCode = languageCode;
        // The int goes through its own putInt because save only writes strings; like save, it
        // needs the application context.
        SharedPreferences sp = getPreferences(null);
        if (sp != null) {
            sp.edit().putInt(PREF_LANGUAGE_CODE, languageCode).apply();
        }
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public void setGameServerId(String gameServerId) {
        this.gameServerId = gameServerId;
        save(PREF_SERVER_ID, gameServerId);
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
        save(PREF_ROLE_ID, roleId);
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
        save(PREF_ROLE_NAME, roleName);
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        save(PREF_ROLE_LEVEL, roleLevel);
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    private void save(String key, String value) {
        SharedPreferences sp = getPreferences(null);
        if (sp != null) {
            // apply queues the disk write and returns at once; a null value makes putString remove
            // the key, so a later load reads null again.
            sp.edit().putString(key, value).apply();
        }
    }

    private SharedPreferences getPreferences(Context context) {
        if (context == null) {
            // A null context falls back to the application context, which lets setters run without
            // one.
            context = RiverSDKApplicationProxy.getContext();
        }
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
