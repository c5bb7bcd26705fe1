package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing library's ServerManagedPolicy (a type only).
 */
public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
