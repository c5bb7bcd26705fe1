/*
 * Links handlers into a one-way chain fixed at construction, each holding the next. A handler ends
 * its own work by calling handleNext.
 */
package com.lanrato.riversdk.core.callback.chain;

/**
 * One link of a callback chain: each handler does its part with the event and hands it to the
 * next handler it was built with.
 */
public abstract class EventHandler {
    protected final EventHandler next;

    protected EventHandler(EventHandler next) {
        this.next = next;
    }

    public abstract void handle(CallbackEvent event);

    /**
     * For the last handler next is null, so the chain stops without error.
     */
    protected void handleNext(CallbackEvent event) {
        if (next != null) {
            next.handle(event);
        }
    }
}
