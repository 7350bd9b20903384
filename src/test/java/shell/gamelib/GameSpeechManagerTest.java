package shell.gamelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zenviro.arcvoice.VoiceTestSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shell.jni.C2Java;
import shell.support.AppUtil;
import standin.VoiceServer;

/** Voice messages as the engine asks for them, through GameUIHandler and GameSpeechManager. */
@RunWith(RobolectricTestRunner.class)
public class GameSpeechManagerTest {

    /**
     * Polls up to 1500 times, pumping and sleeping 5 ms real time each round. If the condition
     * still fails, the assertion message carries the whole engine record.
     */
    private static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            GameShellTest.pump(20);
            Thread.sleep(5);
        }
        assertTrue(GameShellTest.engine(), done.getAsBoolean());
    }

    private static boolean engineSaid(String text) {
        return GameShellTest.engine().contains(text);
    }

    @Test
    public void theEngineRecordsUploadsAndPlaysBackAMessage() throws Exception {
        GameShellTest.reset();
        // Clears the static INSTANCE by reflection, so this test does not start from a value left
        // by an earlier test in the same JVM.
        Field instance = GameSpeechManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        VoiceServer.start();
        VoiceTestSupport.speak();
        // The permission is granted before launch, so recording is not held up by a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GameShellTest.launch(true);
        until(() -> GameContext.CAN_INIT_GAME);

        File tmf = new File(GameContext.PATH_SDCARD_RES + "recording.tmf");
        C2Java.startRecording();
        until(() -> tmf.length() >= 38 * 10);
        C2Java.stopRecording();
        until(() -> engineSaid("setRecordParam\tvoice-"));
        // Captures the id ("voice-" plus digits) from the tab-separated setRecordParam line.
        Matcher param = Pattern.compile("setRecordParam\t(voice-\\d+)\t\\d+\t點擊播放語音").matcher(GameShellTest.engine());
        assertTrue(param.find());

        C2Java.playRecording(param.group(1));
        until(() -> engineSaid("soundRecordingStop"));
        // Playback must leave the file "olo" identical to the recorded file.
        assertArrayEquals(Files.readAllBytes(tmf.toPath()), Files.readAllBytes(new File(GameContext.PATH_SDCARD_RES + "olo").toPath()));
        // The download-state line must be followed directly by the play-start line.
        assertTrue(engineSaid("setRecordDownLoadState\nsoundRecordingPlayStart"));

        C2Java.playRecording("no-such-id");
        until(() -> engineSaid("setRecordErrorCode\t2"));

        VoiceServer.stopHttp();
        try {
            C2Java.startRecording();
            GameShellTest.pump(200);
            C2Java.stopRecording();
            until(() -> engineSaid("setRecordErrorCode\t1"));
            assertEquals(AppUtil.getTextString("toast_record_upload_fial"), ShadowToast.getTextOfLatestToast());
        } finally {
            VoiceServer.start();
        }
    }
}
