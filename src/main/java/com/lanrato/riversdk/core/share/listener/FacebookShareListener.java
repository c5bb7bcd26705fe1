/*
 * Inherits BaseShareListener's logging unchanged; only its class name tags the Facebook log lines.
 */
package com.lanrato.riversdk.core.share.listener;

import com.lanrato.riversdk.core.share.BaseShareListener;

/**
 * Hears the outcome of the shares to Facebook; registered with ShareManager at start.
 */
public class FacebookShareListener extends BaseShareListener {

    public FacebookShareListener() {
    }
}
