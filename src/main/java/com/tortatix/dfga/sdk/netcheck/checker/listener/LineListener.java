package com.tortatix.dfga.sdk.netcheck.checker.listener;

/**
 * Hears a route trace line by line, then its end.
 */
public interface LineListener {
    void onLineOutput(String line);

    void onTraceFinished();
}
