/*
 * Targets Twitter's package; the text, hashtag and optional image go through BaseShare's
 * ACTION_SEND intent.
 */
package com.lanrato.riversdk.core.share.platform;

import com.lanrato.riversdk.core.share.BaseShare;

/**
 * Shares to Twitter through its app (com.twitter.android); registered with ShareManager at start.
 */
public class TwitterShare extends BaseShare {

    public TwitterShare() {
        super("com.twitter.android");
    }
}
