package com.lanrato.riversdk.core.model;

/**
 * The channel of the login in progress ("dmm" for DMM GAMES one-tap login, "" otherwise). It is
 * sent to the game as the login result's channelId.
 */
public class LoginSession {

    private static volatile LoginSession instance;

    private volatile String loginChannel = "";

    private LoginSession() {
    }

    public static LoginSession getInstance() {
        if (instance == null) {
            synchronized (LoginSession.class) {
                if (instance == null) {
                    instance = new LoginSession();
                }
            }
        }
        return instance;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }
}
