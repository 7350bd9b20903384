package com.tortatix.easdk_base.bean;

/**
 * The account server's reply envelope {code, message, message_type, error_info, result}.
 * code starts at -1, so a request that got no reply is a failure.
 */
public class StandardBaseResult<T> {
    private int code = -1;
    private String message;
    private String message_type;
    private String error_info;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMessage_type() {
        return message_type;
    }

    public String getError_info() {
        return error_info;
    }

    public T getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "StandardBaseResult{code=" + code + ", message='" + message + "', message_type='" + message_type
                + "', error_info='" + error_info + "', result=" + result + '}';
    }
}
