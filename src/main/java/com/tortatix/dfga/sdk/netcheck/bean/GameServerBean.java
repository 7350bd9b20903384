/*
 * Holds one game server's address list, which Gson parses from the game-servers reply.
 */
package com.tortatix.dfga.sdk.netcheck.bean;

public class GameServerBean {
    /** "ip:port[,ip:port...]" */
    private String address;

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "GameServerBean{address=" + address + "}";
    }
}
