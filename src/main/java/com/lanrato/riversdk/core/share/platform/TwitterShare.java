package com.lanrato.riversdk.core.share.platform;

/**
 * Shares to Twitter; registered with ShareManager at start.
 */
public class TwitterShare {

    public TwitterShare() {
    }
}
