package com.lanrato.riversdk.global.resource;

/**
 * The SDK's own UI, used when no host adapter is registered.
 */
public class DefaultUIAdapter implements UIAdapter {
}
