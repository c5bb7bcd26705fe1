/*
 * The keys of ShareManager's two maps, one entry per supported app.
 */
package com.lanrato.riversdk.core.share;

/**
 * The social apps the SDK shares to.
 */
public enum SocialType {
    FACEBOOK_TYPE,
    MESSENGER_TYPE,
    TWITTER_TYPE,
    KAKAO_TYPE,
    LINE_TYPE
}
