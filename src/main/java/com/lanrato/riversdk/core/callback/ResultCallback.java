/*
 * The single-method result channel shared by game callbacks, channel data and purchase results.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * A result for the game: a status (1 = success) and its parameters.
 */
public interface ResultCallback {

    void onResult(int status, Map<String, String> params);
}
