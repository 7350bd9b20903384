/*
 * Sends parameter requests through a RequestExecutor and computes hash signatures over parameter
 * maps. sendRequest adds the configured appId as a common parameter before execution; signParams
 * does not depend on it and reads only the SDK config.
 */
package com.brimemex.onesdk.onesdkcore.net;

import android.content.Context;
import android.text.TextUtils;

import com.brimemex.onesdk.onesdkcore.framework.SdkConfig;
import com.brimemex.onesdk.onesdkcore.util.HashUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class RequestSigner {
    private Context appContext;
    private RequestExecutor requestExecutor;

    public RequestSigner(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        requestExecutor = new RequestExecutor();
    }

    /**
     * 发送 HTTP 请求，返回请求的响应串。
     */
    public String sendRequest(String url, HashMap<String, String> params, short method) {
        // appId is added separately as a common parameter.
        RequestParams reqParams = new RequestParams(appContext, url, method, null);
        reqParams.putParams(params);
        HashMap<String, String> p = new HashMap<>();
        p.put("appId", String.valueOf(SdkConfig.getInstance().getAppId()));
        reqParams.putCommonParams(p);
        // Returns whatever string the executor produces for the built parameters.
        return requestExecutor.execute(reqParams);
    }

    /**
     * Concatenates the values ordered by key, optionally appends the secret key, and hashes the result.
     */
    public String signParams(Map<String, String> params, boolean appendSecret) {
        StringBuilder temp = new StringBuilder();
        // Keys sort in natural String order, which is case-sensitive, and only values are
        // concatenated: {b=2, a=1, c=null} gives "12", plus the secret key when appendSecret is
        // true.
        TreeMap<String, String> sortedParams = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String val = entry.getValue();
            // Null and empty values become "", so their key still takes part in the ordering but
            // adds no characters.
            if (TextUtils.isEmpty(val)) {
                val = "";
            }
            sortedParams.put(key, val);
        }

        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            temp.append(entry.getValue());
        }
        if (appendSecret)
            temp.append(SdkConfig.getInstance().getSecretKey());

        return HashUtil.hash(temp.toString());
    }

}
