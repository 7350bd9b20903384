package com.tortatix.dfga.sdk.netcheck.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the system ping's summary and the port check's output.
 */
public class NetUtils {
    private static final Pattern LOSS = Pattern.compile("([\\d.]+)% packet loss");
    // "rtt min/avg/max/mdev = 0.036/0.236/0.436/0.200 ms"
    private static final Pattern RTT = Pattern.compile("= ([\\d.]+)/([\\d.]+)/([\\d.]+)/");
    private static final Pattern ADDRESS = Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}(:\\d+)?");

    public static String clean(String text) {
        return text == null ? "" : text.trim();
    }

    public static String toText(StringBuilder builder) {
        return builder == null ? "" : builder.toString().trim();
    }

    /**
     * The packet loss in percent; 100 when the text holds no ping summary.
     */
    public static int packetLoss(String pingText) {
        Matcher m = LOSS.matcher(clean(pingText));
        return m.find() ? (int) Math.round(Double.parseDouble(m.group(1))) : 100;
    }

    /**
     * The minimum, average and maximum round trip in ms; zeros when no reply came.
     */
    public static double[] delays(String pingText) {
        Matcher m = RTT.matcher(clean(pingText));
        if (!m.find()) {
            return new double[]{0, 0, 0};
        }
        return new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))};
    }

    public static boolean isValidPort(int port) {
        return port > 0 && port <= 65535;
    }

    public static boolean isUnreachable(String telnetText) {
        return clean(telnetText).contains("Unable to connect");
    }

    /**
     * The first IPv4 address, with its port if one follows, or "".
     */
    public static String extractFirst(String text) {
        Matcher m = ADDRESS.matcher(clean(text));
        return m.find() ? m.group() : "";
    }
}
