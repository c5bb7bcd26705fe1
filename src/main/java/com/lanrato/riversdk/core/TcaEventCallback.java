package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.tca.model.Trigger;

/**
 * Called around each trigger's processing, with events reported in between.
 */
public interface TcaEventCallback {
    void onTriggerStart(Trigger trigger);

    void onEvent(String eventName, String eventParam, String triggerMode);

    void onTriggerEnd(Trigger trigger);
}
