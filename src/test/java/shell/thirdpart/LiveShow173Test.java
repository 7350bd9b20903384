/*
 * Checks the live-show bridge in both directions. One test makes the engine's C2Java calls and
 * reads the setGirlInfo lines that reach the engine record. The other takes the InfoListener that
 * ShowHelper holds and feeds it event codes directly. Together they check the text or JSON each
 * code becomes and how ON_PLAYING follows codes 1009 and 4006. setUp clears the static ON_PLAYING,
 * because both tests assert on it and it would otherwise carry over between tests.
 */
package shell.thirdpart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortatix.show.sdk.InfoListener;
import com.tortatix.show.sdk.ShowHelper;
import com.tortatix.show.sdk.model.RoomData;
import com.tortatix.show.sdk.model.Rooms;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shell.gamelib.GameContext;
import shell.gamelib.GameShellTest;
import shell.jni.C2Java;

/** The engine's live-show calls through LiveShow173 to the show stand-in, and its events back. */
@RunWith(RobolectricTestRunner.class)
public class LiveShow173Test {

    @Before
    public void setUp() throws Exception {
        GameShellTest.reset();
        GameShellTest.launch(true);
        LiveShow173.ON_PLAYING = false;
    }

    /**
     * Pumps the main looper, runs an empty task through GameShellTest.gl, then returns the engine
     * record.
     */
    private static String afterGl() throws Exception {
        GameShellTest.pump(20);
        GameShellTest.gl(() -> { });
        return GameShellTest.engine();
    }

    @Test
    public void engineCallsReachTheShowAndItsEventsReachTheEngine() throws Exception {
        // A message sent before any show has started must produce code 1014.
        C2Java.sendBeautifulGirlsMsg("too early");
        assertTrue(afterGl().contains("setGirlInfo\t1014\t发送消息失败"));
        C2Java.startBeautifulGirls("device-1", "2");
        assertTrue(afterGl().contains("setGirlInfo\t1009\t播放开始"));
        assertTrue(LiveShow173.ON_PLAYING);
        C2Java.requestRoomList("0", "2");
        C2Java.sendBeautifulGirlsMsg("hi");
        C2Java.sendBeautifulGirlsGift("role-1", "x", 7, "1", "60", "nick", "http://game.example/h.png");
        String e = afterGl();
        assertTrue(e.contains("setGirlInfo\t1021\t{\"0\":{"));
        assertTrue(e.contains("setGirlInfo\t1013\t"));
        assertTrue(e.contains("setGirlInfo\t1016\t"));
        C2Java.stopBeautifulGirls();
        assertTrue(afterGl().contains("setGirlInfo\t1010\t播放停止"));
        assertFalse(LiveShow173.ON_PLAYING);
        C2Java.startBeautifulGirlsByRoomId("999");
        assertTrue(afterGl().contains("setGirlInfo\t1007\t此房间没有艺人"));
    }

    @Test
    public void eventCodesBecomeTextOrJson() throws Exception {
        Field f = ShowHelper.class.getDeclaredField("listener");
        f.setAccessible(true);
        InfoListener listener = (InfoListener) f.get(ShowHelper.getInstance(GameContext.CONTEXT));
        listener.onInfo(1009);
        assertTrue(LiveShow173.ON_PLAYING);
        listener.onInfo(4006);
        assertFalse(LiveShow173.ON_PLAYING);
        // An empty room list becomes the JSON "{}".
        listener.onInfo(1021, new Rooms(Collections.<RoomData>emptyList()));
        listener.onInfo(1002, "uid-5");
        listener.onInfo(999);
        String e = afterGl();
        assertTrue(e.contains("setGirlInfo\t4006\t房间主播下麦"));
        assertTrue(e.contains("setGirlInfo\t1021\t{}\n"));
        // Code 1002 joins its text and the uid with a literal backslash-n, not a newline.
        assertTrue(e.contains("setGirlInfo\t1002\t登录成功\\nuid-5"));
        // An unknown code such as 999 gives empty text.
        assertTrue(e.contains("setGirlInfo\t999\t\n"));
        listener.onInfo(1021, new Rooms(Collections.singletonList(new RoomData("n", "7", "r", "u", "s"))));
        // The greedy pattern "(?s).*\n" strips everything up to the last newline, keeping only the
        // final record line.
        String last = afterGl().trim().replaceAll("(?s).*\n", "");
        // The JSON follows the last tab, as in "setGirlInfo\t1021\t{"0":{...}}", and rooms are
        // keyed by their index, starting at "0".
        JSONObject rooms = new JSONObject(last.substring(last.lastIndexOf('\t') + 1));
        assertEquals("7", rooms.getJSONObject("0").getString("roomid"));
        assertEquals("s", rooms.getJSONObject("0").getString("subroomid"));
    }
}
