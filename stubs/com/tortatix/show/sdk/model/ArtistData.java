/* Stand-in of the live-show SDK's artist model (not the real live-streaming SDK). */
package com.tortatix.show.sdk.model;

public class ArtistData {
    private final RoomData room;

    public ArtistData(RoomData room) {
        this.room = room;
    }

    public String getNick() {
        return room.getNick();
    }

    public String getRoomid() {
        return room.getRoomid();
    }

    public String getRoomname() {
        return room.getRoomname();
    }

    public String getUuid() {
        return room.getUuid();
    }
}
