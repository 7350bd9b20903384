/*
 * Callbacks for a network check's steps. The URL, port, delay and DNS results each carry a success
 * flag; onDisconnected carries none.
 */
package com.tortatix.dfga.sdk.netcheck.checker.listener;

/**
 * Hears each step of a network check.
 */
public interface NetCheckListener {
    void onUrlCheck(boolean success, String url);

    void onTelnetCheck(boolean success, String ip);

    void onDelayCheck(boolean success, int code, String ip);

    void onDnsCheck(boolean success, int code, String domain, String remoteHost);

    void onDisconnected();
}
