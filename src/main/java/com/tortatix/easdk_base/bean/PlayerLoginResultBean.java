package com.tortatix.easdk_base.bean;

/**
 * Player login reply: the player id and the auth code handed to the game. Gson field names are the JSON keys.
 */
public class PlayerLoginResultBean {
    private String player_id;
    private String server_authcode;

    public String getPlayer_id() {
        return player_id;
    }

    public String getServer_authcode() {
        return server_authcode;
    }
}
