/*
 * Finds the control server by querying a region-specific HTTP discovery endpoint and storing the
 * returned host and port in static fields, which ServerConnection reads after discoverServer
 * returns. discoverServer blocks and retries until a reply with success true carries both a host
 * and a parseable port. On each outcome it updates SessionStatus reachability, and between
 * attempts it waits a jittered backoff plus a fixed pause, or ten minutes when the reply says
 * success false. getFileUrl builds file links from the same region host.
 */
package mobi.normerio.lib.net;

import com.zenviro.arcvoice.ArcRegion;
import com.zenviro.arcvoice.client.ArcVoiceCallManager;

import java.util.HashMap;

import mobi.normerio.lib.session.SessionStatus;
import mobi.normerio.lib.system.VoiceUtils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class ServerDiscovery {
    /**
     * Reset to the values "uninitalized" and -1 at the start of each attempt, so a reader during
     * discovery sees those values.
     */
    private static String serverHost;
    private static int serverPort;
    /**
     * Shared across all calls: a 1 s base doubling to a 4 s cap with 20 percent jitter, reset at
     * the start of each discoverServer call.
     */
    private static final Backoff backoff = new Backoff(1000, 4000, 0.2);

    public static void resetBackoff() {
        backoff.reset();
    }

    /**
     * Creates a fresh client for each request with 10 s connect and read timeouts, so a stalled
     * server fails the attempt instead of hanging it.
     */
    public static DefaultHttpClient newHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        return new DefaultHttpClient(params);
    }

    private static String buildDiscoveryUrl() {
        return "http://" + regionHost(ArcVoiceCallManager.INSTANCE.getRegion()) + "/tikl/v1.0?clientVersion=1.13";
    }

    public static void discoverServer() {
        resetBackoff();

        while (true) {
            // Reset on every pass, so a partial answer from an earlier attempt cannot be carried
            // into a success.
            serverHost = "uninitalized";
            serverPort = -1;
            // isDiscovered returns false, so this return is never taken and every call queries the
            // endpoint.
            if (isDiscovered()) {

                return;
            }

            try {
                String discoveryUrl = buildDiscoveryUrl();
                HttpGet request = new HttpGet(discoveryUrl);
                request.setHeader("Connection", "close");
                request.setHeader("User-Agent", "TiklAndroidClient");

                // BasicResponseHandler throws for any status of 300 or above, and the outer catch
                // turns that into a backoff wait.
                String responseBody = newHttpClient().execute(request, new BasicResponseHandler());
                if (responseBody == null) {
                    SessionStatus.INSTANCE.setReachable(false);
                    backoffAndWait(backoff);
                    continue;
                }
                HashMap<String, String> json = VoiceUtils.parseFlatJson(responseBody);
                String result = json.get("success");
                // Boolean.valueOf is true only for "true", ignoring case. A missing key gives null
                // and therefore false.
                if (Boolean.valueOf(result)) {
                    SessionStatus.INSTANCE.setReachable(true);
                    json.get("reason");
                    String host = json.get("host");
                    if (host != null) {
                        serverHost = host;
                    }
                    String portVal = json.get("port");
                    if (portVal != null) {
                        // An unparseable port leaves -1, which fails the check below and leads to
                        // another attempt.
                        try {
                            serverPort = Integer.parseInt(portVal);
                        } catch (NumberFormatException e2) {
                        }
                    }
                    new StringBuilder("Server discovery result: host=").append(serverHost).append(" port=").append(serverPort);
                    // Returns only when both host and port were set. For example, a reply with a
                    // host but no port keeps the port at -1 and waits before retrying.
                    if (!(serverHost.equals("uninitalized") || serverPort == -1)) {
                        return;
                    }
                    SessionStatus.INSTANCE.setReachable(false);
                    backoffAndWait(backoff);
                } else {
                    SessionStatus.INSTANCE.setReachable(false);
                    json.get("reason");
                    // An explicit "false" waits 600000 ms, which is ten minutes. Any other value
                    // that is not true, including a missing key, uses the short backoff instead.
                    if ("false".equalsIgnoreCase(json.get("success"))) {
                        VoiceUtils.sleep(600000);
                    } else {
                        backoffAndWait(backoff);
                    }
                }
            } catch (Exception e) {
                backoffAndWait(backoff);
            }

        }
    }

    /**
     * Each failed attempt waits the jittered backoff plus 5 s: about 6 s after the first failure,
     * about 7 s after the second, and about 9 s after each later one.
     */
    private static void backoffAndWait(Backoff backoff) {
        sleepForBackoff(backoff);
        pauseBeforeRetry();
    }

    private static void sleepForBackoff(Backoff backoff) {
        VoiceUtils.sleep(backoff.nextDelay());
    }

    private static void pauseBeforeRetry() {
        VoiceUtils.sleep(5000);
    }

    public static String getServerHost() {
        return serverHost;
    }

    public static int getServerPort() {
        return serverPort;
    }

    /** Where the service keeps the voice-message file id. */
    public static String getFileUrl(String id) {
        // Uses the region host rather than the discovered server host, so it works before
        // discoverServer has run.
        return "http://" + regionHost(ArcVoiceCallManager.INSTANCE.getRegion()) + "/tikl/v1.0/files/" + id;
    }

    /**
     * One region maps to its own host with an explicit port; every other region falls through to
     * the default host.
     */
    private static String regionHost(ArcRegion region) {
        switch (region) {
            case BEIJING:
                return "discovery-one.example:8800";
            default:
                return "discovery-two.example";
        }
    }

    private static boolean isDiscovered() {
        return false;
    }
}
