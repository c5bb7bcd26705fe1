package com.lanrato.riversdk.core.share.listener;

/**
 * Receives the results of shares to Twitter; registered with ShareManager at start.
 */
public class TwitterShareListener {

    public TwitterShareListener() {
    }
}
