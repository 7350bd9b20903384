/*
 * Sends SDK requests as asynchronous POSTs through one Volley queue owned by each instance.
 * postRequest first stamps the body with app, channel, platform and device fields, then wraps it
 * in an encrypted VolleyRequest whose response is parsed into the caller's type and handed to the
 * supplied listeners. shutdown stops that queue, so requests added afterwards are not dispatched.
 */
package com.brimemex.onesdk.onesdkcore.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.brimemex.framework.utils.DeviceUtils;
import com.brimemex.onesdk.onesdkcore.bean.RequestCommon;
import com.brimemex.onesdk.onesdkcore.framework.SdkConfig;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

/**
 * 基于Volley实现的HTTP请求发送类。
 */
public class HttpRequestSender {
    private Context appContext;
    private RequestQueue requestQueue;

    public HttpRequestSender(Context appContext) {
        // Holding the application context instead of the caller's keeps an Activity from being
        // retained for the queue's lifetime.
        this.appContext = appContext.getApplicationContext();
        // Volley.newRequestQueue starts the queue at once; the HurlStack has no URL rewriter and
        // uses the platform's default SSL socket factory.
        requestQueue = Volley.newRequestQueue(this.appContext, new HurlStack(null, (SSLSocketFactory) SSLSocketFactory.getDefault()));
    }

    public void shutdown() {
        requestQueue.stop();
    }

    /**
     * 发送HTTP POST请求，异步返回结果。
     *
     * @param url                      目标URL
     * @param request                  请求体
     * @param responseType             预期响应类的类型
     * @param responseDecryptedHandler 用于处理响应
     * @param errorHandler             用于接收请求出错时的相关信息
     * @param <T>                      预期响应类的类型
     */
    public <T> void postRequest(String url, RequestCommon request,
                                Class<T> responseType,
                                Response.Listener<T> responseDecryptedHandler,
                                Response.ErrorListener errorHandler) {
        LogUtil.d("Request", "POST: " + url);
        // Mutates the caller's object in place, overwriting values it already held in these
        // fields; the returned reference is not needed.
        fillCommonFields(request);
        // The request class comes from the body's runtime type.
        VolleyRequest<T> volleyRequest = new VolleyRequest.Builder<T>()
                .setMethod(Request.Method.POST)
                .setUrl(url)
                .setEncrypted(true)
                .setRequestBody(request)
                .setRequestClass(request.getClass())
                .setListener(responseDecryptedHandler)
                .setErrorListener(errorHandler)
                .setResponseClass(responseType)
                .build();
        // A 5000 ms timeout with zero retries, so a timeout goes straight to errorHandler without
        // resending.
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(volleyRequest);
    }

    private RequestCommon fillCommonFields(RequestCommon entity) {
        entity.setAppId(SdkConfig.getInstance().getAppId());
        entity.setChannelId(SdkConfig.getInstance().getChannelId());
        // Always 1 for requests sent through this class.
        entity.setPlatformId(1);

        // A fresh map replaces any device data on the body, so deviceId is its only entry.
        HashMap<String, String> device = new HashMap<>();
        device.put("deviceId", DeviceUtils.getDeviceUUID(appContext));
        entity.setDevice(device);
        return entity;
    }
}
