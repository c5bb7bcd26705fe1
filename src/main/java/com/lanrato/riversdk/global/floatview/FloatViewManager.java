package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;

import org.json.JSONObject;

/**
 * The SDK's float icon, shown over the game once a role has entered a server, as the server's
 * riverSdk config says.
 */
public class FloatViewManager {
    private static final String TAG = "FloatViewManager";

    private Context appContext;

    private FloatViewManager() {
    }

    public static FloatViewManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final FloatViewManager INSTANCE = new FloatViewManager();
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void show(Activity activity, RoleData roleData, JSONObject config) {
        throw new UnsupportedOperationException("[tca] Server and role report, game events and TCA, game buttons, popups, rating, float view (J12-J14)");
    }
}
