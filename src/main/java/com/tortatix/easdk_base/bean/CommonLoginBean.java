/*
 * Holds the account server's login reply as Gson fills it: the account's id, type, name, avatar
 * and state, its players and its bound third-party accounts. Only username and avatar have
 * setters, so they are the only fields client code can change after parsing.
 */
package com.tortatix.easdk_base.bean;

import java.util.List;

/**
 * Login reply of the account server: the account and its players. Gson field names are the JSON keys.
 */
public class CommonLoginBean {
    private String login_id;
    private String login_type;
    private String username;
    private String avatar;
    private String login_state;
    private String login_tips;
    /**
     * Left null when the reply has no player_list key, because Gson leaves absent fields unset.
     */
    private List<PlayerBean> player_list;
    private List<ThirdBean> thirds;

    public String getLogin_id() {
        return login_id;
    }

    public String getLogin_type() {
        return login_type;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLogin_state() {
        return login_state;
    }

    public String getLogin_tips() {
        return login_tips;
    }

    public List<PlayerBean> getPlayer_list() {
        return player_list;
    }

    public List<ThirdBean> getThirds() {
        return thirds;
    }
}
