package com.tortatix.easdk_base.bean;

/**
 * Reply of a recover code reset. Gson field names are the JSON keys.
 */
public class ResetRecoverBean {
    private String recover_code;

    public String getRecover_code() {
        return recover_code;
    }
}
