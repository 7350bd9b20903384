/* Stand-in of the live-show SDK's room list (not the real live-streaming SDK). */
package com.tortatix.show.sdk.model;

import java.util.List;

public class Rooms {
    private final List<RoomData> rooms;

    public Rooms(List<RoomData> rooms) {
        this.rooms = rooms;
    }

    public List<RoomData> getRooms() {
        return rooms;
    }
}
