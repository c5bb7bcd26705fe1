/*
 * Generic over the result: SocialHandler uses Bundle for shares and invites, and Bundle[] for
 * friend lists.
 */
package com.lanrato.riversdk.core.social.callback;

/**
 * Result of a social request (share, invite, gift, friend lists).
 */
public interface SocialListener<T> {

    void onSuccess(T result);

    void onFailure(int code, String msg);

    void onCancel();
}
