/*
 * Passes Messenger's package to BaseShare, which answers with a failure when no installed app
 * takes the intent.
 */
package com.lanrato.riversdk.core.share.platform;

import com.lanrato.riversdk.core.share.BaseShare;

/**
 * Shares to Messenger through its app (com.facebook.orca); registered with ShareManager at start.
 */
public class MessengerShare extends BaseShare {

    public MessengerShare() {
        super("com.facebook.orca");
    }
}
