/*
 * Keeps one lazily created Retrofit instance, configured with the header and logging interceptors,
 * 25-second connect and read timeouts and a Gson converter, and hands out service proxies from it.
 * The first getInstance call fixes the context and the base URL read from Prefs; later calls
 * return that same object whatever context they pass.
 */
package com.tortatix.easdk_base.net;

import android.content.Context;

import com.tortatix.easdk_base.res.Prefs;
import com.tortatix.easdk_base.http.interceptor.HeaderInterceptor;
import com.tortatix.easdk_base.http.interceptor.LoggingInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient<T> {
    private static volatile ApiClient instance;
    private Retrofit retrofit;

    private ApiClient(Context context) {
       // Both interceptors are network interceptors and run in the order added, so the logging
       // interceptor sees the request after the header interceptor has changed it.
       OkHttpClient client = new OkHttpClient.Builder()
               .addNetworkInterceptor(new HeaderInterceptor(context))
               .addNetworkInterceptor(new LoggingInterceptor())
               .connectTimeout(25, TimeUnit.SECONDS)//连接超时时间
               .readTimeout(25, TimeUnit.SECONDS)//读取超时
               .build();
        // base_url is read only here, so changing it in Prefs later has no effect on the existing
        // instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(Prefs.getString(context, "base_url"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static ApiClient getInstance(Context context) {
        // Double-checked locking: the volatile field lets this unsynchronized check see only a
        // fully built instance.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        return instance;
    }

    public ApiService getApiService() {
        return createService(ApiService.class);
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

}
