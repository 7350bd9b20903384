/*
 * Tests ArcVoice end to end against VoiceServer: the registration hello, recording into a file,
 * upload, download, playback, stopping playback, and the failure paths. Before each test,
 * VoiceTestSupport.register registers the user with a microphone that plays a tone. recorder is
 * the AudioRecorder that reports to the same Events object. Every outcome is observed by waiting
 * for a fixed string in events.log, and all files go into the rule's TemporaryFolder.
 */
package com.zenviro.arcvoice;

import static com.zenviro.arcvoice.VoiceTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zenviro.arcvoice.client.ArcAudioManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.tikl.wire.control.ControlProtos.ClientHello;
import mobi.tikl.wire.control.ControlProtos.Envelope;
import standin.VoiceServer;

@RunWith(RobolectricTestRunner.class)
public class ArcVoiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Log of handler calls for the user registered in register(), shared by every test in this
     * class.
     */
    private VoiceTestSupport.Events events;
    private ArcVoice.AudioRecorder recorder;

    @Before
    public void register() throws Exception {
        events = VoiceTestSupport.register("ann");
        recorder = ArcVoice.getInstance().getAudioRecorder(events);
    }

    @Test
    public void registeringSendsTheHelloOfThisClient() {
        ClientHello hello = null;
        // Scans every envelope the server received and keeps the last hello sent under this user
        // name. If none exists, hello stays null and the next assertion throws.
        for (Envelope envelope : VoiceServer.received()) {
            if (envelope.hasClientHello() && envelope.getClientHello().getUserName().equals("ann")) {
                hello = envelope.getClientHello();
            }
        }
        assertEquals("team/ann", hello.getPhone().getFullName());
        assertEquals("ann", hello.getUserName());
        assertEquals("1.13", hello.getClientVersion());
        assertEquals(1, hello.getClientType());
        assertEquals(3, hello.getPlatformType());
        assertEquals("android", hello.getOsName());
    }

    @Test
    public void aRecordedMessageIsUploadedDownloadedAndPlayed() throws Exception {
        final File tmf = new File(dir.getRoot(), "recording.tmf");
        recorder.startRecordingAudio(tmf.getPath(), new File(dir.getRoot(), "recording.pcm").getPath());
        // Waits for at least ten 38-byte frames in the file, so that stopping the recording comes
        // after real audio has been written.
        await(() -> tmf.length() >= 38 * 10);
        // The volume is above zero only because the tone from VoiceTestSupport.speak feeds the
        // recorder.
        assertTrue(ArcAudioManager.INSTANCE.getCurrentRecordingVolume() > 0);
        recorder.stopRecordingAudio();
        // After the stop the file holds whole frames only, with no partial frame left at the end.
        assertEquals(0, tmf.length() % 38);
        assertTrue(events.log.contains("recording"));

        ArcVoice.getInstance().uploadArcAudioFile(tmf.getPath());
        await(() -> events.log.contains("uploaded"));
        // The bytes are read after the upload so they can be compared with what the download
        // brings back.
        byte[] recorded = Files.readAllBytes(tmf.toPath());

        File local = new File(dir.getRoot(), "olo");
        // events.uuid is set by onAudioFileUploadSuccess and is the id the server gave the upload.
        ArcVoice.getInstance().downloadArcAudioFile(events.uuid, local.getPath());
        await(() -> events.log.contains("downloaded " + events.uuid));
        assertArrayEquals(recorded, Files.readAllBytes(local.toPath()));

        recorder.startPlayingAudioRecording(local.getPath());
        await(() -> events.log.contains("played true"));
    }

    @Test
    public void stoppingPlaybackEndsItUnfinished() throws Exception {
        // A pipe holds the player in mid-message until it is told to stop.
        File pipe = new File(dir.getRoot(), "pipe");
        // A named pipe made with mkfifo gives the player only what the test writes, so playback
        // cannot reach an end by itself.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        recorder.startPlayingAudioRecording(pipe.getPath());
        // Opening the pipe for writing blocks until the player opens it for reading.
        try (OutputStream out = new FileOutputStream(pipe)) {
            out.write(new byte[38]);
            out.flush();
            // The stop runs on another thread while this loop keeps writing frames, so the player
            // never runs short of data before the stop arrives.
            new Thread(recorder::stopPlayingAudioRecording).start();
            while (!events.log.contains("played false")) {
                out.write(new byte[38]);
                out.flush();
                Thread.sleep(10);
            }
        } catch (IOException pipeClosedByPlayer) {
            // the player stopped reading
        }
        await(() -> events.log.contains("played false"));
        assertFalse(events.log.contains("played true"));
    }

    @Test
    public void recordingWithoutTheMicrophonePermissionFails() throws Exception {
        // the file still holds an earlier message
        File tmf = dir.newFile("r.tmf");
        Files.write(tmf.toPath(), new byte[38]);
        // register() granted the microphone; this denial takes it back for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        recorder.startRecordingAudio(tmf.getPath(), "");
        await(() -> events.log.contains("recording failed INVALID_PERMISSIONS"));
        assertFalse(ArcAudioManager.INSTANCE.isRecording());
        // The failed start also deletes the file that held the earlier message.
        assertFalse(tmf.exists());
        // nothing recorded: nothing is sent
        ArcVoice.getInstance().uploadArcAudioFile(dir.newFile("empty.tmf").getPath());
        await(() -> events.log.contains("upload failed UPLOAD_FAILED"));
    }

    @Test
    public void transfersFailForAnUnknownIdAndWithoutTheFileService() throws Exception {
        ArcVoice.getInstance().downloadArcAudioFile("no-such-id", new File(dir.getRoot(), "x").getPath());
        await(() -> events.log.contains("download failed no-such-id DOWNLOAD_FAILED"));

        File tmf = dir.newFile("m.tmf");
        Files.write(tmf.toPath(), new byte[38]);
        // With the HTTP side stopped, the upload cannot reach the file service. The finally block
        // starts the server again so it does not stay down for later work.
        VoiceServer.stopHttp();
        try {
            ArcVoice.getInstance().uploadArcAudioFile(tmf.getPath());
            await(() -> events.log.contains("upload failed UPLOAD_FAILED"));
        } finally {
            VoiceServer.start();
        }
    }
}
