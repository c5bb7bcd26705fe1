package com.lanrato.riversdk.core.model;

/**
 * A request handed to ServiceRunner.execute; it carries nothing of its own.
 */
public class ServiceRequest {
}
