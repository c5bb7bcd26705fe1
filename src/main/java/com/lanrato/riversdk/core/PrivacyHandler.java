package com.lanrato.riversdk.core;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Chain of responsibility. A node that accepts passes the event on, a node that refuses notifies
 * the callback at once, and pending stops the walk.
 */
public abstract class PrivacyHandler {
    protected static final int RESULT_ACCEPTED = 0;
    protected static final int RESULT_REFUSED = 1;
    protected static final int RESULT_PENDING = 2;

    protected Activity activity;
    /**
     * Event responsibility chain next node
     */
    private final PrivacyHandler next;
    /**
     * Store event context information
     */
    protected PrivacyEvent currentEvent;
    /**
     * Constructor to set the next node
     * @param activity Activity context
     * @param next Next handler in the chain
     */
    public PrivacyHandler(Activity activity, PrivacyHandler next) {
        this.activity = activity;
        this.next = next;
    }

    /**
     * Common callback notification method
     * @param event Event object
     */
    private void notifyCallback(PrivacyEvent event) {
        // A missing event, prompt info or callback drops the notification silently.
        if (event != null && event.getPromptInfo() != null && event.getPromptInfo().getCallback() != null) {
            PrivacyCallback callback = event.getPromptInfo().getCallback();
            if (event.state == PrivacyEvent.ACCEPTED) {
                callback.onAccepted();
            } else {
                callback.onRefused();
            }
        }
    }
    /**
     * Template logic for handling cases where the state is already determined
     */
    private void proceed(PrivacyEvent event) {
        passToNext(event);
    }
    /**
     * Common logic for delegating the event to the next node or triggering the final callback
     * @param event Event object
     */
    private void passToNext(PrivacyEvent event) {
        // Pass to the next node in the chain
        if (next != null) {
            // Reset so the next node runs its own determineResult instead of short-circuiting on
            // ACCEPTED in handle.
            event.state = PrivacyEvent.PENDING;
            next.handle(event);
        } else {
            // Only the last node reports acceptance.
            notifyCallback(event);
        }
    }
    /**
     * Template method defining the fixed workflow for handling the event
     * @param event Event object
     */
    public final void handle(PrivacyEvent event) {
        // Overwritten on every call, including for events that arrive already decided.
        currentEvent = event;
        // Handle events based on their state
        if (event.state == PrivacyEvent.REFUSED) {
            notifyCallback(event);
            return;
        }
        if (event.state == PrivacyEvent.ACCEPTED) {
            proceed(event);
            return;
        }

        // Subclasses define specific result logic
        int result = determineResult(event);

        // Subclasses define final event state logic based on result
        applyResult(event, result);
    }

    /**
     * Template method for subclasses to define the logic for applying the result to the event state.
     * @param event The event object to update
     * @param result The result determined by the subclass
     */
    protected void applyResult(PrivacyEvent event, int result) {
        switch (result) {
            case RESULT_ACCEPTED:
                event.state = PrivacyEvent.ACCEPTED;
                proceed(event);
                break;
            case RESULT_REFUSED:
                event.state = PrivacyEvent.REFUSED;
                notifyCallback(event);
                break;
            // Nothing further runs and no callback fires until applyResult is called again for
            // this event.
            case RESULT_PENDING:
                event.state = PrivacyEvent.PENDING;
                break;
            default:
                // Unknown codes are logged and left pending.
                event.state = PrivacyEvent.PENDING;
                LogHelper.e("Invalid result: " + result);
                break;
        }
    }

    /**
     * Template method for subclasses to define their specific logic
     * @param event Event object
     * @return The result of the subclass's processing, one of RESULT_ACCEPTED, RESULT_REFUSED, RESULT_PENDING
     */
    protected int determineResult(PrivacyEvent event) {
        // The base class provides a default result; subclasses should override this method to return the actual result
        return RESULT_ACCEPTED;
    }
}
