/*
 * Enumerates the login methods; toUserType maps stored text back to a constant by the constant's
 * exact name.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * The ways a user logs in. The stored text of a type is its constant name (toString), and
 * toUserType reads it back.
 */
public enum UserType {
    FACEBOOK_TYPE,
    GOOGLE_TYPE,
    TWITTER_TYPE,
    LINE_TYPE,
    NAVER_TYPE,
    HUAWEI_TYPE,
    VK_TYPE,
    DMM_TYPE,
    /** SDK account and password */
    NORMAL_TYPE,
    /** guest */
    ANYNOMOUS_TYPE,
    /** no login yet */
    NULL_TYPE,
    /** login with a migrate code */
    MIGRATE_CODE;

    /**
     * The type whose name is the text (any case, spaces around ignored), or null when none is.
     */
    public static UserType toUserType(String type) {
        if (type == null) {
            return null;
        }
        String name = type.trim();
        // Matching uses only the constant name, so " normal_type " gives NORMAL_TYPE while a short
        // name such as "fb" gives null.
        for (UserType userType : values()) {
            if (userType.name().equalsIgnoreCase(name)) {
                return userType;
            }
        }
        return null;
    }
}
