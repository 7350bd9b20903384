package com.tortatix.dfga.sdk.netcheck.utils;

import android.os.Handler;

import com.tortatix.dfga.sdk.netcheck.bean.ThresholdBean;

/**
 * Pings a game server on a thread of its own and posts the ping output (what 9000007), or
 * 9000006 when ping gave no summary to judge against the thresholds.
 */
public class GamePinger {
    private static final int COUNT = 5;

    public void ping(Handler handler, String host, ThresholdBean thresholds) {
        new Thread(() -> {
            String text = PingTester.run(host, COUNT);
            if (text != null && text.contains("packet loss")) {
                handler.sendMessage(handler.obtainMessage(9000007, text));
            } else {
                handler.sendMessage(handler.obtainMessage(9000006, text == null ? "ping " + host + " failed" : text));
            }
        }, "GamePinger").start();
    }
}
