/*
 * Plain JVM tests of NetUtils, which reads figures out of ping and port-check text output. PING is
 * a full summary with 3 of 4 replies received, and LOST is a summary in which every packet was
 * lost.
 */
package com.tortatix.dfga.sdk.netcheck.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NetUtilsTest {
    // as iputils ping prints it
    private static final String PING = "PING 127.0.0.5 (127.0.0.5) 56(84) bytes of data.\n"
            + "64 bytes from 127.0.0.5: icmp_seq=1 ttl=64 time=0.436 ms\n\n"
            + "--- 127.0.0.5 ping statistics ---\n"
            + "4 packets transmitted, 3 received, 25% packet loss, time 604ms\n"
            + "rtt min/avg/max/mdev = 0.036/0.236/0.436/0.200 ms\n";
    private static final String LOST = "--- 10.1.1.1 ping statistics ---\n"
            + "1 packets transmitted, 0 received, +1 errors, 100% packet loss, time 0ms\n";

    @Test
    public void readsPingSummary() {
        // The loss comes from the "25% packet loss" summary, and the delays are min, avg and max
        // from the rtt line, with mdev left out.
        assertEquals(25, NetUtils.packetLoss(PING));
        assertArrayEquals(new double[]{0.036, 0.236, 0.436}, NetUtils.delays(PING), 1e-9);
        // A summary with no rtt line gives three zero delays, and text with no loss figure at all,
        // such as an unknown host, counts as 100% loss.
        assertEquals(100, NetUtils.packetLoss(LOST));
        assertArrayEquals(new double[]{0, 0, 0}, NetUtils.delays(LOST), 0);
        assertEquals(100, NetUtils.packetLoss("ping: unknown host"));
    }

    @Test
    public void readsPortCheckOutput() {
        String ok = "Trying 127.0.0.5:7000...\nConnected to 127.0.0.5:7000 (1 ms)\n";
        // extractFirst returns the first host:port in the text, here from the Trying line, or ""
        // when there is none.
        assertEquals("127.0.0.5:7000", NetUtils.extractFirst(ok));
        assertEquals("", NetUtils.extractFirst("no address"));
        assertFalse(NetUtils.isUnreachable(ok));
        // A "Unable to connect" line marks the port unreachable, and valid ports run from 1 to
        // 65535 inclusive.
        assertTrue(NetUtils.isUnreachable("Unable to connect to 127.0.0.5:7001: Connection refused"));
        assertTrue(NetUtils.isValidPort(1) && NetUtils.isValidPort(65535));
        assertFalse(NetUtils.isValidPort(0) || NetUtils.isValidPort(65536));
    }
}
