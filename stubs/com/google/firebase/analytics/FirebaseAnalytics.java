package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for Google's analytics service (Firebase Analytics): records each logged event, with
 * its name under "name", in {@link #loggedEvents}; sends nothing.
 */
public final class FirebaseAnalytics {

    public static final List<Bundle> loggedEvents = new CopyOnWriteArrayList<>();

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * This stub accepts any name, while Firebase rejects names that break its rules, such as names
     * over 40 characters.
     */
    public void logEvent(String name, Bundle params) {
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString("name", name);
        loggedEvents.add(event);
    }
}
