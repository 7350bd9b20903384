/*
 * Mutable record of a game role. Level and VIP are held as text and the zone id as an int. Role
 * id, name, level, VIP, zone id and zone name have both a getter and a setter.
 */
package com.brimemex.onesdk.onesdkcore.openonesdk;

/**
 * The game role reported to OneSDK and the channel.
 */
public class OneSDKUserInfo {
    private String roleId;
    private String roleName;
    /**
     * roleCreateTime, balance and partyName have getters but no setters, so nothing in this class
     * assigns them and a new object returns null from each.
     */
    private String roleCreateTime;
    private String lv;
    private String vip;
    private String balance;
    private String partyName;
    private int zoneId;
    private String zoneName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getBalance() {
        return balance;
    }

    public String getPartyName() {
        return partyName;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
