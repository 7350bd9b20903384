/*
 * A Volley request that carries a RequestCommon bean. getBody turns the bean into JSON with Gson
 * as its declared request class and can encrypt and Base64-encode it. parseNetworkResponse undoes
 * those steps on the reply, and Gson then fills the response class. A failure at either end
 * becomes a Volley error, which reaches the caller's error listener. The request is built only
 * through its Builder, which holds every setting.
 */
package com.brimemex.onesdk.onesdkcore.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brimemex.onesdk.onesdkcore.bean.RequestCommon;
import com.brimemex.onesdk.onesdkcore.framework.SdkConfig;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A Volley request whose body is the request bean as JSON and whose answer is parsed into the
 * response class. An encrypted request sends, and expects back, the JSON encrypted with
 * AES/ECB/PKCS5Padding under the MD5 of the app key, in Base64.
 */
public final class VolleyRequest<T> extends Request<T> {
    /**
     * One shared Gson instance serves all requests.
     */
    private static final Gson GSON = new Gson();

    private final boolean encrypted;
    private final RequestCommon requestBody;
    private final Class<? extends RequestCommon> requestClass;
    private final Response.Listener<T> listener;
    private final Class<T> responseClass;

    private VolleyRequest(Builder<T> builder) {
        // Volley sends errors straight to this listener; successes go through deliverResponse.
        super(builder.method, builder.url, builder.errorListener);
        encrypted = builder.encrypted;
        requestBody = builder.requestBody;
        requestClass = builder.requestClass;
        listener = builder.listener;
        responseClass = builder.responseClass;
        // Caching is turned off, so each reply is read from the network.
        setShouldCache(false);
    }

    /**
     * The key is the 16-byte MD5 of the app key, which gives AES-128; a new Cipher is made on
     * every call.
     */
    static byte[] crypt(int mode, byte[] data) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("MD5")
                .digest(String.valueOf(SdkConfig.getInstance().getSecretKey()).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    @Override
    public String getBodyContentType() {
        return encrypted ? "text/plain; charset=utf-8" : "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Serializing by requestClass writes the subclass's fields, not only those declared in
        // RequestCommon.
        byte[] json = GSON.toJson(requestBody, requestClass).getBytes(StandardCharsets.UTF_8);
        if (!encrypted) {
            return json;
        }
        try {
            // An encrypted body is the Base64 of the cipher text, which is why getBodyContentType
            // reports text/plain.
            return Base64.getEncoder().encode(crypt(Cipher.ENCRYPT_MODE, json));
        } catch (GeneralSecurityException e) {
            // A crypto failure is raised as AuthFailureError, the one checked exception getBody is
            // allowed to throw.
            throw new AuthFailureError("encrypt failed", e);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The MIME decoder also accepts Base64 that is split across lines.
            byte[] body = encrypted
                    ? crypt(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(response.data))
                    : response.data;
            T result = GSON.fromJson(new String(body, StandardCharsets.UTF_8), responseClass);
            // Gson returns null for an empty body, and that becomes a ParseError here.
            if (result == null) {
                return Response.error(new ParseError(new IllegalStateException("empty response")));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, from a bad key to bad JSON, becomes a ParseError for the error
            // listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    public static final class Builder<T> {
        /**
         * None of these fields has a default: an unset method stays 0, which is Volley's GET, and
         * every other unset field stays false or null.
         */
        private int method;
        private String url;
        private boolean encrypted;
        private RequestCommon requestBody;
        private Class<? extends RequestCommon> requestClass;
        private Response.Listener<T> listener;
        private Response.ErrorListener errorListener;
        private Class<T> responseClass;

        public Builder<T> setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder<T> setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder<T> setRequestBody(RequestCommon requestBody) {
            this.requestBody = requestBody;
            return this;
        }

        public Builder<T> setRequestClass(Class<? extends RequestCommon> requestClass) {
            this.requestClass = requestClass;
            return this;
        }

        public Builder<T> setListener(Response.Listener<T> listener) {
            this.listener = listener;
            return this;
        }

        public Builder<T> setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public Builder<T> setResponseClass(Class<T> responseClass) {
            this.responseClass = responseClass;
            return this;
        }

        public VolleyRequest<T> build() {
            return new VolleyRequest<>(this);
        }
    }
}
