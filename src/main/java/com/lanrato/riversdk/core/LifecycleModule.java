package com.lanrato.riversdk.core;

/**
 * A module that lives with the SDK's activity lifecycle. It declares nothing itself; modules such
 * as {@link AuthProvider} extend it.
 */
public interface LifecycleModule {
}
