/*
 * Maps a host kind number to its host prefix, using a fixed table filled in the constructor. A
 * lookup never returns null.
 */
package com.lanrato.riversdk.global.host.provider;

import java.util.HashMap;
import java.util.Map;

/**
 * The global platform's host names: each host kind the SDK requests has a prefix, which
 * ApiUrlProvider joins with the second- and top-level domain ("https://<prefix>.<sld>.<tld>/").
 */
public class HostConfigProvider {

    /** Prefix of a host kind without its own entry. */
    private static final String DEFAULT_PREFIX = "api";

    private final Map<Integer, String> prefixes = new HashMap<>();

    public HostConfigProvider() {
        // 1: login and account, 5: payment, 7: SDK init, TCA and game buttons, 11: device reports
        prefixes.put(1, "account");
        prefixes.put(5, "pay");
        prefixes.put(7, "sdk");
        prefixes.put(11, "data");
    }

    public String getHostPrefix(int hostKind) {
        String prefix = prefixes.get(hostKind);
        // Unknown kinds fall back to the default. For example, getHostPrefix(5) gives "pay" and
        // getHostPrefix(3) gives "api".
        return prefix == null ? DEFAULT_PREFIX : prefix;
    }
}
