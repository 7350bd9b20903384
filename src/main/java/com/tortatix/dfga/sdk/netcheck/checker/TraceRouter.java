package com.tortatix.dfga.sdk.netcheck.checker;

import com.tortatix.dfga.sdk.netcheck.checker.listener.LineListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

/**
 * Traces the route to a host with the system's traceroute, handing on each line of its output.
 * The host is resolved here, so the app's own name lookup decides the address.
 */
public enum TraceRouter {
    INSTANCE;

    public boolean verbose;
    private LineListener listener;

    public void setListener(LineListener listener) {
        this.listener = listener;
    }

    public void trace(String host) {
        LineListener l = listener;
        try {
            String ip = InetAddress.getByName(host).getHostAddress();
            Process process = new ProcessBuilder("traceroute", "-n", "-q", "1", "-w", "1", "-m", "10", ip)
                    .redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    l.onLineOutput(line);
                }
            }
            process.waitFor();
        } catch (Exception e) {
            l.onLineOutput("*** " + host + ": " + e.getMessage());
        }
        l.onTraceFinished();
    }
}
