package com.tortatix.dfga.sdk.netcheck.bean;

/**
 * A config server reply: code 0 and the data, or another code and a message.
 */
public class ResultBean<T> {
    private int code;
    private String msg;
    private T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResultBean{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
