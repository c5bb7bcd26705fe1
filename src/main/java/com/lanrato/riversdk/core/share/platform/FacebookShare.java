package com.lanrato.riversdk.core.share.platform;

/**
 * Shares to Facebook; registered with ShareManager at start.
 */
public class FacebookShare {

    public FacebookShare() {
    }
}
