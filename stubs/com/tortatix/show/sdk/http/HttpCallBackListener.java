/* Stand-in of the live-show SDK's request callback (not the real live-streaming SDK). */
package com.tortatix.show.sdk.http;

public interface HttpCallBackListener<T> {
    void success(T result);

    void fail(int code, Throwable t);
}
