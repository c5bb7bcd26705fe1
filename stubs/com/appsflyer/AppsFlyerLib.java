package com.appsflyer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK: start() reports the install's conversion data to
 * the listener given to init(), at once on the calling thread. The install is organic unless an
 * intent with a link reached performOnDeepLinking before start(): then it is non-organic, with the
 * link's "pid" as media source and "c" as campaign. Each such link is also a deep link, handed to
 * the subscribed listener (held until start() when it comes earlier).
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private ConversionListener listener;
    private DeepLinkListener deepLinkListener;
    /**
     * In this stub firstLaunch lives only in memory, so is_first_launch is true again after every
     * process restart, while the real SDK reports it true only on the install's first launch.
     */
    private boolean firstLaunch = true;
    private boolean started;
    private Uri launchLink;
    private final List<Uri> pendingLinks = new ArrayList<>();

    /** Receives the conversion data of the install. */
    public interface ConversionListener {
        void onConversionDataSuccess(Map<String, Object> conversionData);

        void onConversionDataFail(String error);
    }

    /** Receives each deep link. */
    public interface DeepLinkListener {
        /**
         * In the real SDK this callback receives a DeepLinkResult, not a bare Uri.
         */
        void onDeepLinking(Uri deepLink);
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * The context is ignored and no dev key is taken, unlike the real init, which needs the dev
     * key.
     */
    public synchronized void init(Context context, ConversionListener listener) {
        this.listener = listener;
    }

    public synchronized void subscribeForDeepLink(DeepLinkListener listener) {
        this.deepLinkListener = listener;
    }

    public void performOnDeepLinking(Intent intent, Context context) {
        Uri link = intent.getData();
        DeepLinkListener target;
        synchronized (this) {
            if (link == null || intent.hasExtra("af_consumed")) { // each intent is handled once
                return;
            }
            intent.putExtra("af_consumed", System.currentTimeMillis());
            if (!started) {
                if (launchLink == null) {
                    launchLink = link;
                }
                pendingLinks.add(link);
                return;
            }
            target = deepLinkListener;
        }
        if (target != null) {
            target.onDeepLinking(link);
        }
    }

    public void start(Context context) {
        ConversionListener target;
        DeepLinkListener linkTarget;
        List<Uri> links;
        Map<String, Object> data = new HashMap<>();
        synchronized (this) {
            target = listener;
            linkTarget = deepLinkListener;
            if (launchLink == null) {
                data.put("af_status", "Organic");
                data.put("af_message", "organic install");
            } else {
                data.put("af_status", "Non-organic");
                data.put("media_source", String.valueOf(launchLink.getQueryParameter("pid")));
                data.put("campaign", String.valueOf(launchLink.getQueryParameter("c")));
            }
            data.put("is_first_launch", firstLaunch);
            firstLaunch = false;
            started = true;
            links = new ArrayList<>(pendingLinks);
            pendingLinks.clear();
        }
        if (target != null) {
            target.onConversionDataSuccess(data);
        }
        for (Uri link : links) {
            if (linkTarget != null) {
                linkTarget.onDeepLinking(link);
            }
        }
    }
}
