/*
 * Bridges a live-show SDK to the game: execute posts requested actions to GameContext.HANDLER,
 * where the matching private helper unpacks positional string parameters and calls the ShowHelper
 * singleton, passing GAMEID where needed. Outcomes are not read from the per-call HTTP callbacks,
 * which are all empty; instead setInfoListener registers one listener that turns each numeric
 * event code into a text or JSON string, logs it, and forwards the code and string to native code
 * on the GL thread. The listener also keeps ON_PLAYING in step with playback events. Both entry
 * points do nothing while IS_OPEN is false, and nothing in this class forwards events to native
 * code until setInfoListener has run.
 */
package shell.thirdpart;

import android.util.Log;

import com.tortatix.show.sdk.InfoListener;
import com.tortatix.show.sdk.ShowHelper;
import com.tortatix.show.sdk.http.HttpCallBackListener;
import com.tortatix.show.sdk.model.Artist;
import com.tortatix.show.sdk.model.ArtistData;
import com.tortatix.show.sdk.model.Result;
import com.tortatix.show.sdk.model.RoomData;
import com.tortatix.show.sdk.model.Rooms;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.jni.Java2C;

public class LiveShow173 {

    /**
     * Game identifier passed as the first argument to ShowHelper.doStart and getRoomList; it is
     * public and non-final, so whatever value it holds when a helper runs is what the SDK
     * receives.
     */
    public static String GAMEID = "1197";
    /**
     * Master switch checked at the top of setInfoListener and execute; when false, both return
     * before touching ShowHelper.
     */
    private static boolean IS_OPEN = true;
    /**
     * Written only from the info listener: set true on code 1009 and cleared on 1010, 1011 and
     * 4006; every other code leaves it as it was.
     */
    public static boolean ON_PLAYING = false;

    /**
     * Actions accepted by execute. DO_LOGIN has no case there, so it falls to default and does
     * nothing.
     */
    public enum Behavior {
        DO_LOGIN,
        DO_START,
        DO_STOP,
        SEND_MSG,
        SEND_GIFT,
        DO_REQUEST_ROOM_LIST,
        DO_START_BY_ROOMID
    }

    /**
     * Installs the event listener on the ShowHelper singleton; without this call the SDK's event
     * codes never reach Java2C through this class.
     */
    public static void setInfoListener() {
        if (!IS_OPEN)
            return;
        ShowHelper.getInstance(GameContext.CONTEXT).setInfoListener(new InfoListener() {

            @Override
            public void onInfo(final int what, Object... info) {
                // Codes that match no case leave temp empty, so an empty message is still logged
                // and forwarded along with its code.
                String temp = "";
                switch (what) {
                    case 1000:
                        temp = "开始登录";
                        break;
                    case 1001:
                        temp = "参数错误";
                        break;
                    case 1002:
                        // Codes 1002 and 1008 rely on info holding at least one element, whose
                        // toString is appended after a newline.
                        temp = "登录成功" + "\n" + info[0].toString();
                        break;
                    case 1003:
                        temp = "登录失败";
                        break;
                    case 1004:
                        temp = "开始获取艺人信息";
                        break;
                    // Code 1005 expects info[0] to be an Artist; its data is flattened into a JSON
                    // object with nick, roomid, roomname and uuid.
                    case 1005:
                        Artist artist = (Artist) info[0];     // 获取的艺人信息
                        ArtistData artistInfo = artist.getData();

                        JSONObject jsonArtistInfo = new JSONObject();
                        try {
                            jsonArtistInfo.put("nick", artistInfo.getNick());
                            jsonArtistInfo.put("roomid", artistInfo.getRoomid());
                            jsonArtistInfo.put("roomname", artistInfo.getRoomname());
                            jsonArtistInfo.put("uuid", artistInfo.getUuid());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        temp = jsonArtistInfo.toString();
                        break;
                    case 1006:
                        temp = "获取艺人失败";
                        break;
                    case 1007:
                        temp = "此房间没有艺人";
                        break;
                    case 1008:
                        temp = "请求播放" + "\n" + info[0].toString();
                        break;
                    case 1009:
                        temp = "播放开始";
                        ON_PLAYING = true;
                        break;
                    case 1010:
                        temp = "播放停止";
                        ON_PLAYING = false;
                        break;
                    case 1011:
                        temp = "播放失败";
                        ON_PLAYING = false;
                        break;
                    case 1012:
                        temp = "发送消息";
                        break;
                    case 1013:
                        temp = "发送消息成功";
                        break;
                    case 1014:
                        temp = "发送消息失败";
                        break;
                    case 1015:
                        temp = "发送礼物";
                        break;
                    case 1016:
                        temp = "发送礼物成功";
                        break;
                    case 1017:
                        temp = "发送礼物失败";
                        break;
                    case 2000:
                        temp = "请求一次心跳";
                        break;
                    case 2001:
                        temp = "请求一次心跳成功";
                        break;
                    case 2002:
                        temp = "请求一次心跳失败";
                        break;
                    case 2003:
                        temp = "请求自动心跳";
                        break;
                    case 1020:
                        temp = "请求房间列表";
                        break;
                    case 1021:
                        // Code 1021 expects info[0] to be Rooms; each RoomData becomes an object
                        // keyed by its list index as a string, with subroomid added to the artist
                        // fields. For example, two rooms give {"0":{...},"1":{...}}, and an empty
                        // list leaves temp as {}.
                        Rooms rooms = (Rooms) info[0];
                        JSONObject jsonRooms = new JSONObject();
                        try {
                            List<RoomData> roomsList = rooms.getRooms();
                            if (!roomsList.isEmpty()) {
                                for (int i = 0; i < roomsList.size(); i++) {
                                    RoomData roomData = roomsList.get(i);
                                    JSONObject jsonRoom = new JSONObject();
                                    jsonRoom.put("nick", roomData.getNick());
                                    jsonRoom.put("roomid", roomData.getRoomid());
                                    jsonRoom.put("roomname", roomData.getRoomname());
                                    jsonRoom.put("uuid", roomData.getUuid());
                                    jsonRoom.put("subroomid", roomData.getSubroomid());
                                    // Keys come from ""+i, so they follow list position; a
                                    // JSONException mid-loop keeps only the rooms put before it.
                                    jsonRooms.put("" + i, jsonRoom);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        temp = jsonRooms.toString();
                        break;
                    case 1022:
                        temp = "请求房间列表失败";
                        break;

                    case 3000:
                        temp = "视频源重新加载";
                        break;
                    case 3001:
                        temp = "视频源重新加载失败次数太多";
                        break;
                    case 4001:
                        temp = "流文件已播放结束eof";
                        break;
                    case 4002:
                        temp = "播放器缓冲开始";
                        break;
                    case 4003:
                        temp = "播放器缓冲结束";
                        break;
                    case 4004:
                        temp = "播放器音频渲染开始";
                        break;
                    case 4005:
                        temp = "房间主播改变";
                        break;
                    case 4006:
                        ON_PLAYING = false;
                        temp = "房间主播下麦";
                        break;
                    case 4007:
                        temp = "房间主播检测停止";
                        break;
                }
                // Every event, matched or not, is logged at error level under the tag live.
                Log.e("live", temp);

                // Copied into a final local because the anonymous Runnable can capture only final
                // variables; what is declared final for the same reason.
                final String message = temp;
                // Hands the code and message to runOnGLThread so that Java2C.setGirlInfo is
                // invoked there rather than on the thread delivering SDK events.
                GameManager.getInstance().runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        Java2C.setGirlInfo(what, message);
                    }
                });

            }
        });
    }


    /**
     * Posts the action to GameContext.HANDLER, so the SDK call happens when that runnable runs,
     * not during execute. Parameters are positional per behavior: DO_START takes deviceId and
     * roomType, SEND_MSG takes msg, SEND_GIFT takes seven values, DO_REQUEST_ROOM_LIST takes
     * keyIndex and roomType, DO_START_BY_ROOMID takes roomid, and DO_STOP takes none. Passing too
     * few entries throws ArrayIndexOutOfBoundsException inside the posted runnable rather than in
     * the caller.
     */
    public static void execute(final Behavior behavior, final String... param) {

        if (!IS_OPEN)
            return;

        GameContext.HANDLER.post(new Runnable() {

            @Override
            public void run() {
                switch (behavior) {
                    case DO_START:
                        doStart(param);
                        break;
                    case DO_STOP:
                        ShowHelper.getInstance(GameContext.CONTEXT).doStop();
                        break;
                    case SEND_MSG:
                        sendChat(param);
                        break;
                    case SEND_GIFT:
                        sendGift(param);
                        break;
                    case DO_REQUEST_ROOM_LIST:
                        getRoomList(param);
                        break;
                    case DO_START_BY_ROOMID:
                        doStartByRoomId(param);
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Reads deviceId from param[0] and roomType from param[1], but the SDK receives them in the
     * order GAMEID, roomType, deviceId.
     */
    private static void doStart(String[] param) {

        String deviceId = param[0];
        String roomType = param[1];

        ShowHelper.getInstance(GameContext.CONTEXT).doStart(GAMEID,
                roomType, deviceId,
                new HttpCallBackListener<String>() {
                    // Both callbacks are empty, so nothing here reacts directly to the HTTP
                    // outcome.
                    @Override
                    public void fail(int code, Throwable t) {

                    }

                    @Override
                    public void success(String result) {

                    }
                });

    }

    // 通过房间ID进入房间
    private static void doStartByRoomId(String[] param) {

        // Only param[0] is used; any extra entries are ignored.
        String roomid = param[0];

        ShowHelper.getInstance(GameContext.CONTEXT)
                .doStartByRoomId(roomid,
                        new HttpCallBackListener<String>() {

                            @Override
                            public void fail(int code, Throwable t) {
                            }

                            @Override
                            public void success(String result) {
                            }
                        });
    }

    /**
     * param[0] is passed as keyIndex and param[1] as roomType. The Rooms value given to success is
     * discarded, so the JSON built for code 1021 is the only form the room data takes in this
     * class.
     */
    private static void getRoomList(String[] param) {
        String keyIndex = param[0];
        String roomType = param[1];

        Log.e("getRoomList", "调用getRoomList方法");

        ShowHelper.getInstance(GameContext.CONTEXT)
                .getRoomList(GAMEID,
                        keyIndex,
                        roomType,
                        new HttpCallBackListener<Rooms>() {

                            @Override
                            public void success(Rooms result) {
                            }

                            @Override
                            public void fail(int code, Throwable t) {
                            }

                        });
    }

    /**
     * Sends param[0] as a chat message; the success and failure callbacks are no-ops.
     */
    private static void sendChat(String[] param) {

        String msg = param[0];

        ShowHelper.getInstance(GameContext.CONTEXT)
                .sendChat(msg, new HttpCallBackListener<Result>() {
                    @Override
                    public void fail(int code, Throwable t) {
                    }

                    @Override
                    public void success(Result result) {
                    }
                });
    }

    /**
     * Expects seven positional values: roleId, giftId, price, count, currencyType, returnData and
     * uuid. All are passed to the SDK as strings in that order, with no parsing or checking.
     */
    private static void sendGift(String[] param) {
        final String roleId = param[0];
        final String giftId = param[1];
        final String price = param[2];
        final String count = param[3];
        final String currencyType = param[4];
        final String returnData = param[5];
        final String uuid = param[6];

        ShowHelper.getInstance(GameContext.CONTEXT).sendGift(roleId,
                giftId, price, count, currencyType, returnData, uuid,
                new HttpCallBackListener<Result>() {

                    @Override
                    public void fail(int code, Throwable t) {

                    }

                    @Override
                    public void success(Result result) {

                    }
                });

    }



}
