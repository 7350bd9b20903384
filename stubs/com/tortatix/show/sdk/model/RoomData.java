/* Stand-in of the live-show SDK's room model (not the real live-streaming SDK). */
package com.tortatix.show.sdk.model;

public class RoomData {
    private final String nick;
    private final String roomid;
    private final String roomname;
    private final String uuid;
    private final String subroomid;

    public RoomData(String nick, String roomid, String roomname, String uuid, String subroomid) {
        this.nick = nick;
        this.roomid = roomid;
        this.roomname = roomname;
        this.uuid = uuid;
        this.subroomid = subroomid;
    }

    public String getNick() {
        return nick;
    }

    public String getRoomid() {
        return roomid;
    }

    public String getRoomname() {
        return roomname;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSubroomid() {
        return subroomid;
    }
}
