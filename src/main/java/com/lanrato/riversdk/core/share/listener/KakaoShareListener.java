/*
 * Adds no behaviour; its class name marks the logged outcomes of Kakao shares.
 */
package com.lanrato.riversdk.core.share.listener;

import com.lanrato.riversdk.core.share.BaseShareListener;

/**
 * Hears the outcome of the shares to Kakao; registered with ShareManager at start.
 */
public class KakaoShareListener extends BaseShareListener {

    public KakaoShareListener() {
    }
}
