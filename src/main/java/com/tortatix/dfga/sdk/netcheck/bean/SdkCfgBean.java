/*
 * Read-only task config that Gson fills from the sdk_cfg reply: domain, URL and server IP. A key
 * absent from the reply leaves its field null.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

public class SdkCfgBean {
    private String domain;
    private String url;
    private String serverIp;

    public String getDomain() {
        return domain;
    }

    public String getUrl() {
        return url;
    }

    public String getServerIp() {
        return serverIp;
    }

    @Override
    public String toString() {
        return "SdkCfgBean{domain=" + domain + ", url=" + url + ", serverIp=" + serverIp + "}";
    }
}
