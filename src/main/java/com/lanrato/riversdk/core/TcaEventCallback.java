package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.tca.model.Trigger;

/**
 * Called around each trigger's processing, with events reported in between.
 */
public interface TcaEventCallback {
    void onTriggerStart(Trigger trigger);

    void onEvent(String eventName, String eventParam, String triggerMode);

    void onTriggerEnd(Trigger trigger);

    /**
     * TcaCore reports each tracked event by one of these: no trigger ran, a trigger's action ran,
     * or the server check stopped it.
     */
    void onNotTriggered(String scenes, String eventName, String detail);

    void onTriggered(Trigger trigger);

    void onInterrupted(Trigger trigger);
}
