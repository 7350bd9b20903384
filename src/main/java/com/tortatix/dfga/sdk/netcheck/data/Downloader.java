/*
 * Reads the network check's settings from the server in NetCheckConstants.SERVER_URL. Each fetch
 * method builds a path with query parameters. fetch downloads that path, and Gson parses the UTF-8
 * body into a ResultBean of the given type. A network error, a non-2xx status or unparseable JSON
 * is logged and becomes null. Callers must therefore null-check the result before calling getData.
 */
package com.tortatix.dfga.sdk.netcheck.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortatix.dfga.sdk.netcheck.bean.GameServerBean;
import com.tortatix.dfga.sdk.netcheck.bean.ResultBean;
import com.tortatix.dfga.sdk.netcheck.bean.SdkCfgBean;
import com.tortatix.dfga.sdk.netcheck.bean.ServerIdBean;
import com.tortatix.dfga.sdk.netcheck.bean.ThresholdBean;
import com.tortatix.dfga.sdk.netcheck.constants.NetCheckConstants;
import com.tortatix.dfga.sdk.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Fetches the check's config from the config server, and any URL's content.
 */
public class Downloader {
    private static final String tag = "Downloader";
    private final Gson gson = new Gson();

    /**
     * The body of a GET of url, or null when it failed or did not answer 2xx.
     */
    public byte[] download(String url, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 5000 ms. The I/O here blocks, so Android requires these calls off the
            // main thread.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Integer division keeps the hundreds digit: 204 / 100 = 2 passes, while 301 / 100 = 3
            // and 404 / 100 = 4 return null.
            if (conn.getResponseCode() / 100 != 2) {
                Logger.error(tag, url + " -> " + conn.getResponseCode());
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                // transferTo copies until the end of the stream, so the whole body is held in
                // memory.
                in.transferTo(out);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Logger.error(tag, url + " -> " + e);
            return null;
        } finally {
            // The finally block runs on every path, including the early null return, so the
            // connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public ResultBean<SdkCfgBean> fetchSdkCfg(int taskId) {
        // The anonymous TypeToken keeps the full generic type at run time, which Gson needs to
        // build the nested SdkCfgBean. A plain ResultBean.class would leave data as a generic map.
        return fetch("/netcheck/sdk_cfg?task_id=" + taskId, new TypeToken<ResultBean<SdkCfgBean>>() {}.getType());
    }

    public ResultBean<ServerIdBean> fetchServerId(int appId, int taskId) {
        return fetch("/netcheck/server_id?app_id=" + appId + "&task_id=" + taskId, new TypeToken<ResultBean<ServerIdBean>>() {}.getType());
    }

    public ResultBean<List<GameServerBean>> fetchGameServers(String gameId, int serverId, String type) {
        // String.valueOf turns a null gameId into the text "null" before encoding. The
        // one-argument URLEncoder.encode uses the platform default charset. type is appended
        // unencoded, so it must hold only URL-safe characters, as "login" does.
        return fetch("/netcheck/game_servers?game_id=" + URLEncoder.encode(String.valueOf(gameId)) + "&server_id=" + serverId
                + "&type=" + type, new TypeToken<ResultBean<List<GameServerBean>>>() {}.getType());
    }

    public ResultBean<ThresholdBean> fetchThreshold(int id) {
        return fetch("/netcheck/threshold?id=" + id, new TypeToken<ResultBean<ThresholdBean>>() {}.getType());
    }

    private <T> ResultBean<T> fetch(String path, Type type) {
        // Passing null headers makes download send no extra request properties.
        byte[] body = download(NetCheckConstants.SERVER_URL + path, null);
        if (body == null) {
            return null;
        }
        try {
            // Gson fills private fields directly, so the beans need no setters; keys absent from
            // the JSON leave field defaults.
            return gson.fromJson(new String(body, "UTF-8"), type);
        } catch (Exception e) {
            Logger.error(tag, path + " -> " + e);
            return null;
        }
    }
}
