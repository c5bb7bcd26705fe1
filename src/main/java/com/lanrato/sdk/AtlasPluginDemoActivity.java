/*
 * Forwards each lifecycle step and activity result to the shared RiverSDKApi held in SqUtil,
 * calling super first and the SDK second. Every forward is skipped while that instance is null.
 * Steps that happen before Unity's init therefore never reach the SDK, and nothing here replays
 * them later.
 */
package com.lanrato.sdk;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.RiverSDKApi;

/**
 * The game's activity that hosts Unity. Unity calls SqUtil.Init with it (which also forwards
 * onCreate); this activity forwards the other lifecycle calls to the SDK once that has happened.
 */
public class AtlasPluginDemoActivity extends Activity {
    public static final String TAG = "AtlasPluginDemoActivity";

    @Override
    protected void onStart() {
        super.onStart();
        // Each override calls super first, as Android requires for these lifecycle methods.
        if (sdk() != null) sdk().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (sdk() != null) sdk().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sdk() != null) sdk().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sdk() != null) sdk().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sdk() != null) sdk().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sdk() != null) sdk().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (sdk() != null) sdk().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sdk() != null) sdk().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Null until Unity has called SqUtil.Init.
     */
    private static RiverSDKApi sdk() {
        // The field is read on every call rather than cached, so the activity sees the instance as
        // soon as SqUtil sets it.
        return SqUtil.riverSDKApi;
    }
}
