/*
 * Per-member call state: speaking, connected but silent, or disconnected.
 */
package com.zenviro.arcvoice;

public enum UserState {
    SPEAKING,
    CONNECTED,
    DISCONNECTED
}
