package com.tortatix.dfga.sdk.netcheck.utils;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;

/**
 * Pings a host with the system's ping and posts its output: what 0 when a reply came back,
 * 9000002 when none did.
 */
public class PingTester {

    public void ping(Handler handler, String host, int count) {
        String text = run(host, count);
        boolean replied = text != null && NetUtils.packetLoss(text) < 100;
        handler.sendMessage(handler.obtainMessage(replied ? 0 : 9000002, text == null ? "" : text));
    }

    /**
     * The output of ping, or null when it could not run. The host is resolved here, so the app's
     * own name lookup decides the address.
     */
    static String run(String host, int count) {
        try {
            String ip = InetAddress.getByName(host).getHostAddress();
            Process process = new ProcessBuilder("ping", "-n", "-c", String.valueOf(count), "-i", "0.2", "-W", "2", ip)
                    .redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            process.waitFor();
            return out.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
