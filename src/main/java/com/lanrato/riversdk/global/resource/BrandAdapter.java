package com.lanrato.riversdk.global.resource;

/**
 * Brand resources a host app can supply through the router path /blanco/brand.
 */
public interface BrandAdapter {
}
