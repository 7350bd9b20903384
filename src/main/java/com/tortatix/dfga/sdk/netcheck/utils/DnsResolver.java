package com.tortatix.dfga.sdk.netcheck.utils;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves a domain: "useTime" is the time taken in ms (text), "remoteInet" the addresses, or
 * null when the name did not resolve.
 */
public class DnsResolver {
    public static Map<String, Object> resolve(String domain) {
        Map<String, Object> result = new HashMap<>();
        long start = System.currentTimeMillis();
        InetAddress[] addresses;
        try {
            addresses = InetAddress.getAllByName(domain);
        } catch (Exception e) {
            addresses = null;
        }
        result.put("useTime", String.valueOf(System.currentTimeMillis() - start));
        result.put("remoteInet", addresses);
        return result;
    }
}
