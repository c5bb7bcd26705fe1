package com.lanrato.riversdk.core.share.platform;

/**
 * Shares to Messenger; registered with ShareManager at start.
 */
public class MessengerShare {

    public MessengerShare() {
    }
}
