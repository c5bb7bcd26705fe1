/*
 * Process-wide singleton holding a games id and signature pair in volatile fields, backed by a
 * SharedPreferences file. init must run first to give it a context and load the saved pair; after
 * that, every save writes through to the file. Getters return the in-memory values, which are
 * empty strings until init or a save.
 */
package com.lanrato.riversdk.global.model;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SpHelper;

/**
 * The DMM GAMES identity of this device: the games id and its signature that the DMM launcher
 * hands over. The last pair is kept in SharedPreferences; init loads it at start so DMM one-tap
 * login can use it.
 */
public class DmmIdentityManager {
    private static final String TAG = "DmmIdentityManager";
    private static final String SP_NAME = "RIVERSDK_DMM_SP_STORAGE";
    private static final String KEY_GAMES_ID = "PREF_DMM_GAMES_ID";
    private static final String KEY_GAMES_ID_SIGNATURE = "PREF_DMM_GAMES_ID_SIGNATURE";

    private static volatile DmmIdentityManager instance;

    private Context appContext;
    private volatile String dmmGamesId = "";
    private volatile String dmmGamesIdSignature = "";

    private DmmIdentityManager() {
    }

    /**
     * Double-checked locking; the volatile instance field makes sure other threads see a fully
     * built object.
     */
    public static DmmIdentityManager getInstance() {
        if (instance == null) {
            synchronized (DmmIdentityManager.class) {
                if (instance == null) {
                    instance = new DmmIdentityManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the application context and loads the saved pair ("" when none was saved).
     */
    public void init(Context context) {
        // Holding the application context keeps no activity alive; the passed context itself is
        // kept when that lookup returns null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        dmmGamesId = SpHelper.get(appContext, SP_NAME, KEY_GAMES_ID, "");
        dmmGamesIdSignature = SpHelper.get(appContext, SP_NAME, KEY_GAMES_ID_SIGNATURE, "");
        LogHelper.d(TAG, "init dmmGamesId = " + dmmGamesId);
    }

    public String getDmmGamesId() {
        return dmmGamesId;
    }

    public String getDmmGamesIdSignature() {
        return dmmGamesIdSignature;
    }

    /**
     * Replaces the pair in memory and, once init has run, in SharedPreferences.
     */
    public void saveDmmAccount(String gamesId, String signature) {
        // Memory is always updated, but before init the pair is not stored, and a later init
        // replaces it with the saved values.
        dmmGamesId = gamesId;
        dmmGamesIdSignature = signature;
        if (appContext != null) {
            SpHelper.put(appContext, SP_NAME, KEY_GAMES_ID, gamesId);
            SpHelper.put(appContext, SP_NAME, KEY_GAMES_ID_SIGNATURE, signature);
        }
    }
}
