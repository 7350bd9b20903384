/*
 * OkHttp interceptor that gives each outgoing request a "header" header whose value
 * Header.getHeaderJson builds from the application context, replacing any earlier header of that
 * name.
 */
package com.tortatix.easdk_base.http.interceptor;

import android.content.Context;

import com.tortatix.easdk_base.bean.Header;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the SDK's header JSON ({@link Header#getHeaderJson}) to every request.
 */
public class HeaderInterceptor implements Interceptor {
    private final Context context;

    public HeaderInterceptor(Context context) {
        // Keeping the application context stops the long-lived interceptor from holding an
        // Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Built anew for each request, so the JSON is recomputed on every call.
        Request request = chain.request().newBuilder()
                .header("header", Header.getHeaderJson(context))
                .build();
        return chain.proceed(request);
    }
}
