/*
 * Runs LoginNetCheck end to end against NetCheckServer, a local server that serves task settings
 * and collects the reports that checks send back. servers starts it once for the class and
 * registers extra tasks. check starts one check by task id, idles the main looper until a new
 * report arrives, parses it as JSON and confirms its task_id. The tests then compare error_code
 * and the data fields, and heard searches the check's log messages.
 */
package com.tortatix.dfga.sdk.netcheck.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.NetCheckServer;

@RunWith(RobolectricTestRunner.class)
public class LoginNetCheckTest {

    @BeforeClass
    public static void servers() {
        NetCheckServer.start();
        // Task 3 points at the same SDK domain and a game address with a port like task 5 lacks,
        // and gives -1 where tasks 4 and 5 give 20; its test expects the delay check to fail. Task
        // 4 uses a domain that cannot be resolved, and task 5 leaves the port off the game
        // address.
        NetCheckServer.putTask(3, "netcheck-sdk.example", "netcheck-game.example:" + NetCheckServer.GAME_PORT, -1, 150, 200);
        NetCheckServer.putTask(4, "unknown-domain.example", "netcheck-game.example:" + NetCheckServer.GAME_PORT, 20, 150, 200);
        NetCheckServer.putTask(5, "netcheck-sdk.example", "netcheck-game.example", 20, 150, 200);
    }

    /** Runs a whole check of the task and returns the report that reaches the DC server. */
    private JsonObject check(int taskId) throws InterruptedException {
        // Reports pile up across the tests of this class, so the count taken before starting is
        // the index of this check's report.
        int before = NetCheckServer.reports.size();
        new LoginNetCheck(RuntimeEnvironment.getApplication(), taskId, "game1", "app-key").start();
        long deadline = System.currentTimeMillis() + 60_000;
        // The check posts its results to the main looper, and idle runs them; if nothing arrives
        // within 60 seconds, the "one report" assertion fails.
        while (NetCheckServer.reports.size() == before && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("one report", before + 1, NetCheckServer.reports.size());
        JsonObject report = JsonParser.parseString(NetCheckServer.reports.get(before)).getAsJsonObject();
        // The task id in the report matches the one passed in, which ties the report to this
        // check.
        assertEquals(taskId, report.get("task_id").getAsInt());
        return report;
    }

    /**
     * True when any message logged under the LoginCheckAsyncTask tag contains the text, so a line
     * from an earlier check in the same test also matches.
     */
    private static boolean heard(String text) {
        return ShadowLog.getLogsForTag("LoginCheckAsyncTask").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void reachableServerPassesEveryCheck() throws Exception {
        JsonObject report = check(1);
        assertEquals(9000000, report.get("error_code").getAsInt());
        JsonObject data = report.getAsJsonObject("data");
        assertTrue(data.get("dnsInfo").getAsString().startsWith("127.0.0.5"));
        assertTrue(data.get("pingInfo").getAsString().contains("1 received"));
        assertTrue(data.get("pingDetail").getAsString().contains("127.0.0.5"));
        assertEquals("127.0.0.5:" + NetCheckServer.GAME_PORT, data.get("telnetResult").getAsString());
        assertTrue(data.get("delayInfo").getAsString().contains("0% packet loss"));
        assertTrue(data.get("telnetDetail").getAsString().contains("127.0.0.5"));
        assertTrue(heard("delayCheck---------------success"));
    }

    @Test
    public void closedPortAndUnknownDomainAreReported() throws Exception {
        JsonObject closed = check(2);
        // For task 2, telnetResult keeps the configured host name and the port one above
        // GAME_PORT, not a resolved address.
        assertEquals(9000005, closed.get("error_code").getAsInt());
        assertEquals("netcheck-game.example:" + (NetCheckServer.GAME_PORT + 1),
                closed.getAsJsonObject("data").get("telnetResult").getAsString());
        assertTrue(heard("telnetCheck---------------fail"));
        // a game server address without a port
        assertEquals(9000005, check(5).get("error_code").getAsInt());

        JsonObject unknown = check(4);
        // When the domain cannot be resolved, dnsInfo holds the fixed failure text rather than an
        // address.
        assertEquals(9000001, unknown.get("error_code").getAsInt());
        assertEquals("DNS解析失败", unknown.getAsJsonObject("data").get("dnsInfo").getAsString());
        assertTrue(heard("dnsCheck---------------fail"));
    }

    @Test
    public void pingOverThresholdFailsTheDelayCheck() throws Exception {
        JsonObject report = check(3);
        assertEquals(9000006, report.get("error_code").getAsInt());
        // Even when the delay check fails, delayInfo still holds the ping output with its loss
        // line.
        assertTrue(report.getAsJsonObject("data").get("delayInfo").getAsString().contains("packet loss"));
    }
}
