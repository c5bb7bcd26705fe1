/*
 * Parsed from server data, then matched against each reported game event. Equality ignores the two
 * flags and the stage, so a set of triggers keeps one entry per event and action.
 */
package com.lanrato.riversdk.core.tca.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.Objects;

/**
 * One entry of the server's tca.taList: when the game reports eventName (with eventValue, in
 * scenes), the action registered under tcaAction runs. The stage is set by TcaCore, not read from
 * the server data.
 */
public class Trigger {

    private String scenes;
    private String eventName;
    private String eventValue;
    private String tcaAction;
    private int tcaActionId;
    // runs without the server check
    private boolean greenChannel;
    // shows a progress dialog while the server check runs
    private boolean lock;

    /**
     * Marked transient, so Java serialization, and serializers that skip transient fields, leave
     * the stage out.
     */
    private transient int stage;

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getTcaAction() {
        return tcaAction;
    }

    public int getTcaActionId() {
        return tcaActionId;
    }

    public boolean isGreenChannel() {
        return greenChannel;
    }

    public boolean isLock() {
        return lock;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * A trigger needs an event to listen for and an action to run.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(eventName) && StringUtils.isNotEmpty(tcaAction);
    }

    /**
     * The event name must be equal; an empty scenes or eventValue in the trigger matches any value.
     */
    public boolean match(String scenes, String eventName, String detail) {
        // Objects.equals lets a trigger with no event name match only a null event name.
        if (!Objects.equals(this.eventName, eventName)) {
            return false;
        }
        // Trigger scenes "lobby" reject an event in "shop", while empty trigger scenes accept any
        // scene, including null.
        if (StringUtils.isNotEmpty(this.scenes) && !this.scenes.equals(scenes)) {
            return false;
        }
        // Trigger eventValue "3" matches only detail "3", and a null detail never matches a
        // non-empty eventValue.
        return StringUtils.isEmpty(eventValue) || eventValue.equals(detail);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Trigger)) return false;
        Trigger that = (Trigger) o;
        // greenChannel, lock and stage are left out, so two triggers that differ only in those are
        // equal.
        return tcaActionId == that.tcaActionId
                && Objects.equals(scenes, that.scenes)
                && Objects.equals(eventName, that.eventName)
                && Objects.equals(eventValue, that.eventValue)
                && Objects.equals(tcaAction, that.tcaAction);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals, so equal triggers always get the same hash code.
        return Objects.hash(scenes, eventName, eventValue, tcaAction, tcaActionId);
    }
}
