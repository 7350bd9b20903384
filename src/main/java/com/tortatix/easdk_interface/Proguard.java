package com.tortatix.easdk_interface;

/**
 * Marker for the classes the game calls directly, so that obfuscation keeps their names.
 */
public interface Proguard {
}
