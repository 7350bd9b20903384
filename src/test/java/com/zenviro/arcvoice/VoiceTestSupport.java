/*
 * Helpers shared by the voice tests. register() starts VoiceServer, installs the microphone tone,
 * grants RECORD_AUDIO, registers through ArcVoice and blocks until onRegister. await() polls a
 * condition while running the main looper, so callbacks posted there are delivered. Events records
 * every handler call as a short string in log, which the tests match exactly; the upload callback
 * also keeps the file id in uuid.
 */
package com.zenviro.arcvoice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;

import standin.VoiceServer;

/** Registration with the voice stand-in and a log of what the handlers are told. */
public final class VoiceTestSupport {
    /**
     * Only static helpers; not meant to be instantiated.
     */
    private VoiceTestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before every idle, so a condition that already holds returns at
        // once without running the looper.
        while (!condition.getAsBoolean()) {
            // Idling runs handler callbacks posted to the main looper while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep gives background threads time to make progress between checks.
            Thread.sleep(10);
        }
    }

    /** A microphone that hears a 100 Hz tone, one 20 ms frame per 20 ms. */
    public static void speak() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    // Sleeps one ms per 8 samples, which paces reads at 8000 samples a second. A
                    // 160-sample read takes 20 ms.
                    Thread.sleep(sizeInShorts / 8);
                } catch (InterruptedException e) {
                    // If interrupted, the read reports no samples.
                    return 0;
                }
                for (int i = 0; i < sizeInShorts; i++) {
                    // The sine has a period of 80 samples, which is 100 Hz at 8000 samples a
                    // second, with amplitude 8000. The phase restarts on each read, which is
                    // seamless for 160-sample reads because they hold exactly two periods.
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(i * Math.PI / 40));
                }
                return sizeInShorts;
            }
        });
    }

    /** Registers user in the domain "team" with the stand-in, the microphone allowed and speaking. */
    public static Events register(String user) throws InterruptedException {
        // The server is started before registering, because register() connects to it at once.
        VoiceServer.start();
        speak();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The grant is made before register(), so recording is allowed unless a test denies it
        // later.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Events events = new Events();
        // events is passed twice because it implements both handler interfaces.
        ArcVoice.getInstance().register(activity, "team", "credentials", ArcRegion.BEIJING, user, events, "", events);
        await(() -> events.log.contains("onRegister"));
        return events;
    }

    /**
     * Each callback appends one string; arguments that the tests do not check are left out.
     */
    public static final class Events implements ArcVoiceEventHandler, ArcMessagingEventHandler, ArcVoice.AudioRecorderHandler {
        /**
         * The list is thread-safe because callbacks may add to it from other threads while the
         * test thread calls contains.
         */
        public final List<String> log = new CopyOnWriteArrayList<>();
        /**
         * volatile makes the id written by the upload callback visible to the test thread.
         */
        public volatile String uuid;

        @Override
        public void onRegister() {
            log.add("onRegister");
        }

        @Override
        public void onError(ArcError error) {
            log.add("onError " + error);
        }

        @Override
        public void onCallStatusUpdate(Map<String, MemberCallStatus> callStatus) {
            // Builds one line with an entry for each member in map order, for example "roster
            // alice=SPEAKING bob=CONNECTED".
            StringBuilder text = new StringBuilder("roster");
            for (MemberCallStatus status : callStatus.values()) {
                text.append(' ').append(status.memberId).append('=').append(status.state);
            }
            log.add(text.toString());
        }

        @Override
        public void onCallDisconnected() {
            log.add("onCallDisconnected");
        }

        @Override
        public void onCallConnected() {
            log.add("onCallConnected");
        }

        @Override
        public void onAudioFileUploadSuccess(String fileUuid, String transcodedFormat) {
            uuid = fileUuid;
            log.add("uploaded");
        }

        @Override
        public void onAudioFileUploadFailure(String fileUuid, ArcError error) {
            log.add("upload failed " + error);
        }

        @Override
        public void onAudioFileDownloadSuccess(String fileUuid, String transcodedFormat) {
            log.add("downloaded " + fileUuid);
        }

        @Override
        public void onAudioFileDownloadFailure(String fileUuid, String transcodedFormat, ArcError error, Exception exception) {
            log.add("download failed " + fileUuid + " " + error);
        }

        @Override
        public void onAudioRecordingStartSuccess(String path) {
            log.add("recording");
        }

        @Override
        public void onAudioRecordingFailed(String path, ArcError error) {
            log.add("recording failed " + error);
        }

        @Override
        public void onAudioPlaybackFinished(String path, boolean completed) {
            log.add("played " + completed);
        }

        @Override
        public void onAudioPlaybackFailed(String path, ArcError error) {
            log.add("playback failed " + error);
        }
    }
}
