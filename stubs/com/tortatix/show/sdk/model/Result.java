/* Stand-in of the live-show SDK's request result (not the real live-streaming SDK). */
package com.tortatix.show.sdk.model;

public class Result {
    private final String msg;

    public Result(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return msg;
    }
}
