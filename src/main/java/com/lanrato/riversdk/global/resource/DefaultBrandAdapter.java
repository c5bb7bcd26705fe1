package com.lanrato.riversdk.global.resource;

/**
 * The SDK's own brand, used when no host adapter is registered.
 */
public class DefaultBrandAdapter implements BrandAdapter {
}
