/*
 * Lifecycle of a voice session's link, from connecting to connected or disconnected.
 */
package com.zenviro.arcvoice;

public enum ArcSessionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED
}
