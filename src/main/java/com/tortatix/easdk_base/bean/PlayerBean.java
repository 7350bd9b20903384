package com.tortatix.easdk_base.bean;

/**
 * One player (role slot) of an account. Gson field names are the JSON keys.
 */
public class PlayerBean {
    private String player_id;
    private String recover_code;
    private String is_newuser;
    private String username;
    private String avatar;

    public String getPlayer_id() {
        return player_id;
    }

    public String getRecover_code() {
        return recover_code;
    }

    public String getIs_newuser() {
        return is_newuser;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }
}
