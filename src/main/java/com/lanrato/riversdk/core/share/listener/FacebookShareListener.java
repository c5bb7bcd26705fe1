package com.lanrato.riversdk.core.share.listener;

/**
 * Receives the results of shares to Facebook; registered with ShareManager at start.
 */
public class FacebookShareListener {

    public FacebookShareListener() {
    }
}
