/*
 * A single shared map from message names to developer tips, open to reads and writes from any
 * thread; as a ConcurrentHashMap it rejects null keys and values.
 */
package com.lanrato.riversdk.core.constant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Developer-facing tips, keyed by the platform's message names (e.g. ErrorMessages).
 */
public class MessageRegistry {

    public static final Map<String, String> messages = new ConcurrentHashMap<>();

    private MessageRegistry() {
    }
}
