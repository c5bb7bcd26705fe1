/*
 * Receives an interceptor's verdict for a trigger: interrupt with a message, or continue with
 * server data.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.tca.model.Trigger;

import org.json.JSONObject;

public interface InterceptCallback {
    void onInterrupt(Trigger tgr, String msg);

    void onContinue(Trigger tgr, JSONObject data);
}
