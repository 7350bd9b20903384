package com.tortatix.dfga.sdk.netcheck.checker.listener;

/**
 * Hears a port check's progress, then its result.
 */
public interface TelnetListener {
    void onTelnetOutput(String output);

    void onTelnetFinished(String result);
}
