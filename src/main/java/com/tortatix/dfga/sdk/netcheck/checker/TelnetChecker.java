/*
 * Runs TCP connect tests through one shared instance. The caller sets a listener, then check
 * connects to each port in turn. Each attempt is announced through onTelnetOutput, and the joined
 * result lines come once through onTelnetFinished. release drops the shared instance, so the next
 * getInstance builds a fresh one with no listener and no ports.
 */
package com.tortatix.dfga.sdk.netcheck.checker;

import com.tortatix.dfga.sdk.netcheck.checker.listener.TelnetListener;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Checks that a server's ports take TCP connections, as telnet would. Each port's result is a
 * line "Connected to ip:port (n ms)" or "Unable to connect to ip:port: reason".
 */
public class TelnetChecker {
    private static TelnetChecker instance;
    private static final int TIMEOUT = 3000;

    /**
     * When non-null, these ports replace check's port argument; when null, only that one port is
     * tried.
     */
    public List<String> targetPorts;
    private TelnetListener listener;

    public static synchronized TelnetChecker getInstance() {
        if (instance == null) {
            instance = new TelnetChecker();
        }
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    public void setListener(TelnetListener listener) {
        this.listener = listener;
    }

    public void check(InetAddress addr, String port) {
        // The listener is read once, so one check reports to a single listener even if setListener
        // runs meanwhile.
        TelnetListener l = listener;
        if (addr == null) {
            l.onTelnetFinished("DNS解析失败,主机地址不可达");
            return;
        }
        StringBuilder result = new StringBuilder();
        for (String p : targetPorts != null ? targetPorts : List.of(port)) {
            String target = addr.getHostAddress() + ":" + p;
            l.onTelnetOutput("Trying " + target + "...\n");
            long start = System.currentTimeMillis();
            try (Socket socket = new Socket()) {
                // A non-numeric or out-of-range port throws here. The catch records it as an
                // unable-to-connect line, as it does a refused connect or one that times out after
                // 3000 ms.
                socket.connect(new InetSocketAddress(addr, Integer.parseInt(p)), TIMEOUT);
                result.append("Connected to ").append(target)
                        .append(" (").append(System.currentTimeMillis() - start).append(" ms)\n");
            } catch (Exception e) {
                result.append("Unable to connect to ").append(target).append(": ").append(e.getMessage()).append("\n");
            }
        }
        l.onTelnetFinished(result.toString());
    }
}
