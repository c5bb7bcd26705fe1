package com.lanrato.riversdk.global.resource;

/**
 * UI resources a host app can supply through the router path /blanco/ui.
 */
public interface UIAdapter {
}
