/*
 * Keeps login state between app runs as text and boolean entries in two SharedPreferences files,
 * reached through SpHelper with the file name passed on each call. A login reply comes in through
 * saveUserData and saveLoginInfo. Credentials come in through saveAccount, which also feeds the
 * newest-first account list that addAccount maintains and getAccounts reads back. Apart from the
 * shared instance, the class holds no fields, so every getter reads through SpHelper again and all
 * instances see the same data.
 */
package com.lanrato.riversdk.core.account.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.SpHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.LoginAccount;
import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Login store in SharedPreferences. LOGIN_SP_NAME holds the session and credentials (user data,
 * name, password, account list, user type, login state, last login type, server cache);
 * ACCOUNT_INFO_SP_NAME holds the account's display and bind information. The platform's store
 * (GlobalLoginDao) extends this one, and the one built last is the one {@link #getInstance()} hands
 * to core code.
 */
public class LoginDao {

    public static final String LOGIN_SP_NAME = "RIVERSDK_LOGIN_SP_STORAGE";
    public static final String ACCOUNT_INFO_SP_NAME = "RIVERSDK_ACCOUNT_INFO_SP_STORAGE";
    /**
     * Splits a PREF_ACCOUNTS entry at its last '-': a name may hold '-', the stored password after
     * it does not.
     */
    protected static final String LAST_HYPHEN = "-(?=[^-]*$)";

    /**
     * Written by the constructor and read without a lock in getInstance; volatile makes a store
     * built on another thread visible there.
     */
    private static volatile LoginDao current;

    /**
     * Every construction, a subclass's included, replaces the shared instance, so building the
     * platform store after a plain one was handed out redirects later getInstance calls to it.
     */
    protected LoginDao() {
        current = this;
    }

    /**
     * The store in use: the platform's store once it exists, else a plain one.
     */
    public static LoginDao getInstance() {
        if (current == null) {
            synchronized (LoginDao.class) {
                if (current == null) {
                    // The constructor stores itself in current, so the new object need not be kept
                    // here.
                    new LoginDao();
                }
            }
        }
        return current;
    }

    /**
     * Saves the user part of a login reply: the whole JSON, the uid, the session token, the login
     * name and the server cache token (an empty cache token clears the cache).
     */
    public void saveUserData(Context context, UserType userType, JSONObject userJson) {
        // A null reply leaves every stored value untouched.
        if (userJson == null) {
            return;
        }
        SpHelper.put(context, LOGIN_SP_NAME, "PREF_USER_DATA", userJson.toString());
        SpHelper.put(context, LOGIN_SP_NAME, "PREF_UID", userJson.optString("USER_ID"));
        SpHelper.put(context, LOGIN_SP_NAME, "PREF_LOGIN_TOKEN", userJson.optString("LOGIN_TOKEN"));
        SpHelper.put(context, LOGIN_SP_NAME, "PREF_LOGIN_NAME", userJson.optString("LOGIN_NAME"));
        SpHelper.put(context, LOGIN_SP_NAME, "PREF_SERVER_CACHE", userJson.optString("CACHE_TOKEN"));
    }

    /**
     * Saves the credentials of an account login and marks the user logged in with that type.
     */
    public void saveAccount(Context context, String username, String password, UserType userType) {
        // An empty name or password (as in a login without credentials) skips the credential
        // entries but still records the user type and the logged-in state.
        if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
            setUserName(context, username);
            setPassword(context, password);
            addAccount(context, username, password);
        }
        setUserType(context, userType);
        setLoginState(context, true);
    }

    /**
     * The saved accounts, in stored order (newest first).
     */
    public ArrayList<LoginAccount> getAccounts(Context context) {
        String accounts = SpHelper.get(context, LOGIN_SP_NAME, "PREF_ACCOUNTS", "");
        ArrayList<LoginAccount> list = new ArrayList<>();
        if (StringUtils.isNotEmpty(accounts)) {
            for (String entry : accounts.split(",")) {
                // Splits at every '-': the first piece is the name and the second the password,
                // and an entry with no '-' gets an empty password; for example "bob-pw" gives name
                // bob and password pw.
                String[] keyAndValue = entry.split("-");
                list.add(new LoginAccount(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1] : ""));
            }
        }
        return list;
    }

    /**
     * Puts the account first in PREF_ACCOUNTS ("name-password,name-password"), replacing an older
     * entry of the same name.
     */
    public void addAccount(Context context, String account, String password) {
        String accounts = SpHelper.get(context, LOGIN_SP_NAME, "PREF_ACCOUNTS", "");
        // The new entry always leads, which keeps newest-first order; for example, stored
        // "a-1,b-2" plus addAccount("b","3") becomes "b-3,a-1".
        StringBuilder sb = new StringBuilder(account).append("-").append(password);
        if (StringUtils.isNotEmpty(accounts)) {
            for (String entry : accounts.split(",")) {
                // Drops an old entry whose name part equals the new name, so a name appears only
                // once in the list.
                if (!entry.split(LAST_HYPHEN)[0].equals(account)) {
                    sb.append(",").append(entry);
                }
            }
        }
        SpHelper.put(context, LOGIN_SP_NAME, "PREF_ACCOUNTS", sb.toString());
    }

    public void setPassword(Context context, String password) {
        SpHelper.put(context, LOGIN_SP_NAME, "PREF_PWD", password);
    }

    public String getPassword(Context context) {
        return SpHelper.get(context, LOGIN_SP_NAME, "PREF_PWD", "");
    }

    public void setUserName(Context context, String userName) {
        SpHelper.put(context, LOGIN_SP_NAME, "PREF_USER_NAME", userName);
    }

    public String getUserName(Context context) {
        return SpHelper.get(context, LOGIN_SP_NAME, "PREF_USER_NAME", "");
    }

    public void setUserType(Context context, UserType userType) {
        // String.valueOf stores the type's text, or "null" for a null type.
        SpHelper.put(context, LOGIN_SP_NAME, "PREF_USER_TYPE", String.valueOf(userType));
    }

    public void setLoginState(Context context, boolean isLogin) {
        SpHelper.put(context, LOGIN_SP_NAME, "PREF_LOGIN_STATE", isLogin);
    }

    /**
     * The UserType text of the last successful login, "" when there was none.
     */
    public String getLastLoginUserType(Context context) {
        return SpHelper.get(context, LOGIN_SP_NAME, "PREF_LAST_LOGIN_USER_TYPE", "");
    }

    public void setLastLoginUserType(Context context, UserType userType) {
        SpHelper.put(context, LOGIN_SP_NAME, "PREF_LAST_LOGIN_USER_TYPE", String.valueOf(userType));
    }

    /**
     * True when the server left a cache token at the last login, so the next login can use it
     * instead of signing in to the third party again.
     */
    public boolean hasServerCache(Context context) {
        return StringUtils.isNotEmpty(getServerCache(context));
    }

    public String getServerCache(Context context) {
        return SpHelper.get(context, LOGIN_SP_NAME, "PREF_SERVER_CACHE", "");
    }

    public void clearServerCache(Context context) {
        // Stores "" instead of removing the key; hasServerCache treats both the same.
        SpHelper.put(context, LOGIN_SP_NAME, "PREF_SERVER_CACHE", "");
    }

    /**
     * The uid of the last login, "" when there was none.
     */
    public String getUid(Context context) {
        return SpHelper.get(context, LOGIN_SP_NAME, "PREF_UID", "");
    }

    /**
     * Writes every string of the bundle into ACCOUNT_INFO_SP_NAME under its own key.
     */
    public void saveBundle(Context context, Bundle bundle) {
        for (String key : bundle.keySet()) {
            // getString with a default stores "" for a key whose value is null or not a String.
            SpHelper.put(context, ACCOUNT_INFO_SP_NAME, key, bundle.getString(key, ""));
        }
    }

    /**
     * Stores the bind information of a login, bind or unbind reply: each field under "PREF_" plus
     * its name. The platform's store replaces this with its own keys.
     */
    public void saveLoginInfo(Context context, UserType userType, JSONObject data) {
        // For example, field "email" is stored under "PREF_email". optString turns a non-string
        // value into its text. data must not be null.
        Bundle bundle = new Bundle();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString("PREF_" + key, data.optString(key));
        }
        saveBundle(context, bundle);
    }
}
