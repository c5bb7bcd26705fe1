/*
 * Singleton with one volatile field per value, so each single get or set is seen across threads.
 * No lock spans several fields, so a reader may see a platform's flag and name from different
 * updates. Bind flags start at "0", and names and accounts start at "". Setters store exactly what
 * they are given, null included, with no check.
 */
package com.lanrato.riversdk.global.model;

/**
 * The logged-in user's state in memory: display name and, per platform, bind flag ("0"/"1"),
 * bound account name and bound account. GlobalLoginDao fills it from login and bind replies;
 * the bind manager reads it for its results.
 */
public class GlobalUserInfo {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile GlobalUserInfo instance;

    private volatile String displayName = "";
    private volatile String isBindGp = "0";
    private volatile String gpName = "";
    private volatile String gpAccount = "";
    private volatile String isBindFb = "0";
    private volatile String fbName = "";
    private volatile String fbAccount = "";
    private volatile String isBindTw = "0";
    private volatile String twName = "";
    private volatile String twAccount = "";
    private volatile String isBindLine = "0";
    private volatile String lineName = "";
    private volatile String lineAccount = "";
    private volatile String isBindNaver = "0";
    private volatile String naverName = "";
    private volatile String naverAccount = "";
    private volatile String isBindHw = "0";
    private volatile String huaweiName = "";
    private volatile String huaweiAccount = "";
    private volatile String isBindVk = "0";
    private volatile String vkName = "";
    private volatile String vkAccount = "";

    private GlobalUserInfo() {
    }

    /**
     * Created lazily, once per process; the second null check inside the lock stops two racing
     * threads from each making one.
     */
    public static GlobalUserInfo getInstance() {
        if (instance == null) {
            synchronized (GlobalUserInfo.class) {
                if (instance == null) {
                    instance = new GlobalUserInfo();
                }
            }
        }
        return instance;
    }

    /**
     * Stored as given, null included.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /* google */
    public String getIsBindGp() {
        // Returns the string flag as stored, "0" by default until a login or bind reply sets it.
        return isBindGp;
    }

    public void setIsBindGp(String isBindGp) {
        // No check that the value is "0" or "1"; whatever the reply carried is kept.
        this.isBindGp = isBindGp;
    }

    public String getGpName() {
        return gpName;
    }

    public void setGpName(String gpName) {
        this.gpName = gpName;
    }

    /**
     * The account value is held alongside the name; the two setters are separate calls, so they
     * update independently.
     */
    public void setGpAccount(String gpAccount) {
        this.gpAccount = gpAccount;
    }

    /* facebook */
    public String getIsBindFb() {
        return isBindFb;
    }

    /**
     * Same string-flag rule as Google: stored unchecked, "0" until set.
     */
    public void setIsBindFb(String isBindFb) {
        this.isBindFb = isBindFb;
    }

    public String getFbName() {
        return fbName;
    }

    /**
     * Kept apart from fbAccount; a later reply may change one without the other.
     */
    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    public void setFbAccount(String fbAccount) {
        this.fbAccount = fbAccount;
    }

    /* twitter */
    public String getIsBindTw() {
        return isBindTw;
    }

    /**
     * Stored unchecked; callers compare the string, not a boolean.
     */
    public void setIsBindTw(String isBindTw) {
        this.isBindTw = isBindTw;
    }

    public String getTwName() {
        return twName;
    }

    public void setTwName(String twName) {
        this.twName = twName;
    }

    public void setTwAccount(String twAccount) {
        this.twAccount = twAccount;
    }

    /* LINE */
    public String getIsBindLine() {
        return isBindLine;
    }

    /**
     * Stored unchecked; "0" until a reply sets it.
     */
    public void setIsBindLine(String isBindLine) {
        this.isBindLine = isBindLine;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public void setLineAccount(String lineAccount) {
        this.lineAccount = lineAccount;
    }

    /* Naver */
    public String getIsBindNaver() {
        return isBindNaver;
    }

    /**
     * Stored unchecked; "0" until a reply sets it.
     */
    public void setIsBindNaver(String isBindNaver) {
        this.isBindNaver = isBindNaver;
    }

    public String getNaverName() {
        return naverName;
    }

    public void setNaverName(String naverName) {
        this.naverName = naverName;
    }

    public void setNaverAccount(String naverAccount) {
        this.naverAccount = naverAccount;
    }

    /* Huawei */
    public String getIsBindHw() {
        return isBindHw;
    }

    /**
     * Stored unchecked; "0" until a reply sets it.
     */
    public void setIsBindHw(String isBindHw) {
        this.isBindHw = isBindHw;
    }

    public String getHuaweiName() {
        return huaweiName;
    }

    public void setHuaweiName(String huaweiName) {
        this.huaweiName = huaweiName;
    }

    public void setHuaweiAccount(String huaweiAccount) {
        this.huaweiAccount = huaweiAccount;
    }

    /* VK */
    public String getIsBindVk() {
        return isBindVk;
    }

    /**
     * Stored unchecked; "0" until a reply sets it.
     */
    public void setIsBindVk(String isBindVk) {
        this.isBindVk = isBindVk;
    }

    public String getVkName() {
        return vkName;
    }

    public void setVkName(String vkName) {
        this.vkName = vkName;
    }

    /**
     * Like the other account setters, this has no lock with its matching name or flag.
     */
    public void setVkAccount(String vkAccount) {
        this.vkAccount = vkAccount;
    }
}
