package com.lanrato.riversdk.core.share.platform;

/**
 * Shares to LINE; registered with ShareManager at start.
 */
public class LineShare {

    public LineShare() {
    }
}
