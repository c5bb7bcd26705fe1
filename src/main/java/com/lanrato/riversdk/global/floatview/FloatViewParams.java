/*
 * Gives out empty extra parameters for the float icon's stage request. Nothing is added here, so
 * the request carries only what its caller puts in.
 */
package com.lanrato.riversdk.global.floatview;

import android.os.Bundle;

/**
 * Params the float icon adds to the stage request.
 */
public class FloatViewParams {

    private FloatViewParams() {
    }

    /**
     * A new bundle each call, as callers add the role to it.
     */
    public static Bundle getParams() {
        return new Bundle();
    }
}
