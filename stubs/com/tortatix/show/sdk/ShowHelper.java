/* Stand-in of the live-show SDK (not the real live-streaming service, which is not rebuilt).
   It keeps a small room list in memory, answers each request through its callback and raises the
   events a show raises: 1004/1005 the artist and 1008/1009 playing on start, 1010 stopped on stop,
   1020/1021 the rooms, 1012-1017 chat and gifts (sent only while playing). */
package com.tortatix.show.sdk;

import android.content.Context;

import com.tortatix.show.sdk.http.HttpCallBackListener;
import com.tortatix.show.sdk.model.Artist;
import com.tortatix.show.sdk.model.ArtistData;
import com.tortatix.show.sdk.model.Result;
import com.tortatix.show.sdk.model.RoomData;
import com.tortatix.show.sdk.model.Rooms;

import java.util.ArrayList;
import java.util.List;

public class ShowHelper {
    private static ShowHelper instance;

    private final List<RoomData> rooms = new ArrayList<>();
    private InfoListener listener;
    private RoomData playing;

    private ShowHelper() {
        rooms.add(new RoomData("Mei", "101", "Evening songs", "uuid-101", "1"));
        rooms.add(new RoomData("Lan", "102", "Dance hall", "uuid-102", "1"));
    }

    /**
     * The context is not used: one instance, holding the same two rooms, serves every caller.
     */
    public static synchronized ShowHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ShowHelper();
        }
        return instance;
    }

    public void setInfoListener(InfoListener listener) {
        this.listener = listener;
    }

    /**
     * The gameId, roomType and deviceId arguments are ignored here, and the first in-memory room
     * is always played.
     */
    public void doStart(String gameId, String roomType, String deviceId, HttpCallBackListener<String> callBack) {
        play(rooms.get(0), callBack);
    }

    public void doStartByRoomId(String roomId, HttpCallBackListener<String> callBack) {
        for (RoomData room : rooms) {
            if (room.getRoomid().equals(roomId)) {
                play(room, callBack);
                return;
            }
        }
        info(1007);
        callBack.fail(404, new IllegalArgumentException("no room " + roomId));
    }

    private void play(RoomData room, HttpCallBackListener<String> callBack) {
        info(1004);
        info(1005, new Artist(new ArtistData(room)));
        info(1008, room.getRoomid());
        playing = room;
        callBack.success(room.getRoomid());
        info(1009);
    }

    public void doStop() {
        if (playing != null) {
            playing = null;
            info(1010);
        }
    }

    public void getRoomList(String gameId, String keyIndex, String roomType, HttpCallBackListener<Rooms> callBack) {
        info(1020);
        Rooms result = new Rooms(new ArrayList<>(rooms));
        callBack.success(result);
        info(1021, result);
    }

    public void sendChat(String msg, HttpCallBackListener<Result> callBack) {
        send(1012, callBack);
    }

    public void sendGift(String roleId, String giftId, String price, String count, String currencyType, String returnData, String uuid, HttpCallBackListener<Result> callBack) {
        send(1015, callBack);
    }

    private void send(int what, HttpCallBackListener<Result> callBack) {
        info(what);
        if (playing == null) {
            info(what + 2);
            callBack.fail(400, new IllegalStateException("not in a room"));
            return;
        }
        callBack.success(new Result());
        info(what + 1);
    }

    private void info(int what, Object... info) {
        if (listener != null) {
            listener.onInfo(what, info);
        }
    }
}
