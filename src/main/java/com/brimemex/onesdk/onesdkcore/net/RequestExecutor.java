/*
 * A blocking HTTP client. execute encodes the params, builds the URL, sends the request with the
 * given headers and reads the body as UTF-8. Error statuses and I/O failures both turn into null.
 * It runs on the caller's thread, so Android does not let it be called on the main thread.
 */
package com.brimemex.onesdk.onesdkcore.net;

import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a RequestParams over HttpURLConnection on the calling thread: GET puts the params in the
 * query, POST sends them form-encoded.
 */
public final class RequestExecutor {
    private static final String TAG = "RequestExecutor";
    private static final int TIMEOUT_MS = 5000;

    /**
     * Returns the response body, or null when the request fails or the server answers with an
     * error status.
     */
    public String execute(RequestParams request) {
        HttpURLConnection conn = null;
        try {
            String query = encode(request.params);
            // Only method 1 sends a POST; 0 and any other value send a GET.
            boolean post = request.method == 1;
            // For a GET, the query is joined with & when the URL already has one, so path?a=1 plus
            // b=2 gives path?a=1&b=2; a POST keeps the URL and sends the query as its body.
            String url = post || query.isEmpty() ? request.url
                    : request.url + (request.url.contains("?") ? "&" : "?") + query;
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Five seconds each for connecting and for reading.
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(post ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(query.getBytes("UTF-8"));
                }
            }
            // A status of 400 or above returns null before the body is read; any lower status goes
            // on to read the body.
            if (conn.getResponseCode() >= 400) {
                LogUtil.e(TAG, "HTTP " + conn.getResponseCode() + ": " + request.url);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            // Only IOException is caught here; runtime exceptions reach the caller, though the
            // finally block still disconnects.
            LogUtil.e(TAG, "request failed: " + request.url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder query = new StringBuilder();
        // HashMap order, so the order of pairs in the query is not fixed; a null value is sent
        // empty, so key x becomes x=.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }
}
