package com.lanrato.riversdk.global.init;

import android.content.Context;
import android.os.Bundle;

/**
 * Opens the SDK page of a game button the player clicked; the bundle holds the game, account and
 * role, and the button's id.
 */
public class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void launch(Context context, Bundle params) {
        throw new UnsupportedOperationException("[tca] Server and role report, game events and TCA, game buttons, popups, rating, float view (J12-J14)");
    }
}
