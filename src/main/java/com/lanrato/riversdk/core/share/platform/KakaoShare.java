package com.lanrato.riversdk.core.share.platform;

/**
 * Shares to Kakao; registered with ShareManager at start.
 */
public class KakaoShare {

    public KakaoShare() {
    }
}
