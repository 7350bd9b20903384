/*
 * Holds the server id parsed from the server_id reply; it is 0 if the key is absent.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

public class ServerIdBean {
    private int serverId;

    public int getServerId() {
        return serverId;
    }

    @Override
    public String toString() {
        return "ServerIdBean{serverId=" + serverId + "}";
    }
}
