/*
 * Sets LINE's package; BaseShare builds and sends the intent and reports a failure when LINE is
 * not installed.
 */
package com.lanrato.riversdk.core.share.platform;

import com.lanrato.riversdk.core.share.BaseShare;

/**
 * Shares to LINE through its app (jp.naver.line.android); registered with ShareManager at start.
 */
public class LineShare extends BaseShare {

    public LineShare() {
        super("jp.naver.line.android");
    }
}
