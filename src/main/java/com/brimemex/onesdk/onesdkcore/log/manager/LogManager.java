/*
 * Keeps the latest 200 lines in memory, each stored as the tag and the message. Once the store is
 * full, each new line drops the oldest one, so the 201st line removes the first. log is
 * synchronized so that several threads can append.
 */
package com.brimemex.onesdk.onesdkcore.log.manager;

import java.util.ArrayDeque;

/**
 * Keeps the latest OneSDK log lines in memory.
 */
public final class LogManager {
    private static final int MAX_LINES = 200;
    private static final LogManager INSTANCE = new LogManager();

    private final ArrayDeque<String> lines = new ArrayDeque<>();

    private LogManager() {
    }

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String tag, String msg) {
        if (lines.size() == MAX_LINES) {
            lines.removeFirst();
        }
        lines.addLast(tag + ": " + msg);
    }
}
