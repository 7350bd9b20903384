package com.brimemex.onesdk.onesdkcore.net;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A synchronous request for RequestExecutor: url, method (0 GET, 1 POST), headers, and the
 * caller's params followed by the common params.
 */
public final class RequestParams {
    final Context context;
    final String url;
    final short method;
    final HashMap<String, String> headers;
    final HashMap<String, String> params = new HashMap<>();

    public RequestParams(Context context, String url, short method, HashMap<String, String> headers) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.headers = headers == null ? new HashMap<String, String>() : headers;
    }

    public void putParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
    }

    public void putCommonParams(HashMap<String, String> commonParams) {
        params.putAll(commonParams);
    }
}
