/*
 * A plain mutable holder: FacebookShare writes link and quote into data, which changes the
 * caller's bundle.
 */
package com.lanrato.riversdk.core.social.model;

import android.os.Bundle;

/**
 * What to share: the share type (1 link, 2 photo / open graph) and the content the platform
 * reads (for a link: "link", "quote", "hashtag").
 */
public class ShareContent {

    public int shareType;

    /**
     * BaseShare and FacebookShare read this without a null check.
     */
    public Bundle data;

    @Override
    public String toString() {
        return "ShareContent{shareType=" + shareType + ", data=" + data + "}";
    }
}
