/*
 * Only the target package differs: sharing is the base intent flow, which fails if KakaoTalk is
 * absent.
 */
package com.lanrato.riversdk.core.share.platform;

import com.lanrato.riversdk.core.share.BaseShare;

/**
 * Shares to KakaoTalk through its app (com.kakao.talk); registered with ShareManager at start.
 */
public class KakaoShare extends BaseShare {

    public KakaoShare() {
        super("com.kakao.talk");
    }
}
