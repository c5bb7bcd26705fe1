/*
 * Logs Twitter share outcomes through BaseShareListener, with its own class name in each line.
 */
package com.lanrato.riversdk.core.share.listener;

import com.lanrato.riversdk.core.share.BaseShareListener;

/**
 * Hears the outcome of the shares to Twitter; registered with ShareManager at start.
 */
public class TwitterShareListener extends BaseShareListener {

    public TwitterShareListener() {
    }
}
