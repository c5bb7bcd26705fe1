/*
 * Declares the one hook through which a platform delegate receives the Application's start.
 */
package com.lanrato.riversdk.core;

import android.app.Application;

/**
 * The platform's Application delegate. RiverSDKApplicationProxy creates it through SdkFactory and
 * hands it the Application's start.
 */
public interface SdkApplication {

    void onCreate(Application application);
}
