package com.tortatix.easdk_base.bean;

/**
 * The game role last reported to the server (kept on the client). Gson field names are the JSON keys.
 */
public class RoleInfoBean {
    private String game_server_id;
    private String game_server_name;
    private String game_role_id;
    private String game_role_name;

    public String getGame_server_id() {
        return game_server_id;
    }

    public void setGame_server_id(String game_server_id) {
        this.game_server_id = game_server_id;
    }

    public void setGame_server_name(String game_server_name) {
        this.game_server_name = game_server_name;
    }

    public String getGame_role_id() {
        return game_role_id;
    }

    public void setGame_role_id(String game_role_id) {
        this.game_role_id = game_role_id;
    }

    public String getGame_role_name() {
        return game_role_name;
    }

    public void setGame_role_name(String game_role_name) {
        this.game_role_name = game_role_name;
    }
}
