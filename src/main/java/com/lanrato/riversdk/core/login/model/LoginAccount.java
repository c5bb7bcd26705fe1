/*
 * An immutable pair of account name and password, fixed at construction; both are returned exactly
 * as given, including null.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * A saved SDK account: name and plain password, as in the account list.
 */
public class LoginAccount {
    private final String account;
    private final String password;

    public LoginAccount(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
