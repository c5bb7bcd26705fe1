package com.lanrato.riversdk.core.share.listener;

/**
 * Receives the results of shares to Kakao; registered with ShareManager at start.
 */
public class KakaoShareListener {

    public KakaoShareListener() {
    }
}
