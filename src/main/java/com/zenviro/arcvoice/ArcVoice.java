/*
 * Facade of the voice SDK. register wires the user into the audio and call managers and registers
 * a connectivity receiver once. AudioRecorder records through the audio manager and plays files
 * frame by frame on its own thread. Uploads and downloads run on TaskExecutor and post their
 * results to ArcAudioManager through a main-looper Handler. The singleton's state is the instance,
 * that handler and the receiver flag.
 */
package com.zenviro.arcvoice;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.zenviro.arcvoice.client.ArcAudioManager;
import com.zenviro.arcvoice.client.ArcVoiceCallManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.util.EntityUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import mobi.normerio.lib.audio.GsmAudioStream;
import mobi.normerio.lib.net.ConnectivityReceiver;
import mobi.normerio.lib.net.ServerDiscovery;
import mobi.normerio.lib.system.TaskExecutor;

/**
 * The voice SDK: registers this user with the voice service, records and plays voice messages and
 * moves their files to and from the service's file store. Transfer results reach the messaging
 * handler on the main looper.
 */
public final class ArcVoice {
    /** The format of the files: 38-byte frames of 20 ms each. */
    static final String FORMAT = "tmf";

    /**
     * Created lazily in the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static ArcVoice instance;
    /**
     * Bound to the main looper, so results posted from worker threads run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stops the connectivity receiver from being registered again when register is called more
     * than once; it is never reset.
     */
    private boolean receiverRegistered;

    public static synchronized ArcVoice getInstance() {
        if (instance == null) {
            instance = new ArcVoice();
        }
        return instance;
    }

    /**
     * Signs userId in under the domain appId and starts the connection to the service in region.
     */
    public void register(Activity activity, String appId, String appCredentials, ArcRegion region, String userId,
                         ArcVoiceEventHandler eventHandler, String audioLocalPath, ArcMessagingEventHandler messagingHandler) {
        // The audio manager is set up first, with the messaging handler that later receives the
        // transfer results.
        ArcAudioManager.INSTANCE.init(userId, messagingHandler);
        ArcVoiceCallManager.INSTANCE.initialize(activity.getApplicationContext(), appId, userId, region, userId, eventHandler);
        if (!receiverRegistered) {
            receiverRegistered = true;
            // Registered on the application context rather than the activity, so the receiver is
            // not tied to the activity that called register.
            activity.getApplicationContext().registerReceiver(new ConnectivityReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public AudioRecorder getAudioRecorder(AudioRecorderHandler handler) {
        // Each call gives a new recorder with its own playback state; recorders do not share a
        // playback thread.
        return new AudioRecorder(handler);
    }

    /**
     * Stores the file; the service names its id. Reported by notifyUploadSuccess with that id, or by
     * notifyUploadFailure with the path.
     */
    public void uploadArcAudioFile(final String path) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing file also has length 0, so empty and absent recordings both fail
                    // before any network call and are reported as upload failures.
                    if (new File(path).length() == 0) {
                        throw new IOException("nothing was recorded");
                    }
                    HttpPost post = new HttpPost(ServerDiscovery.getFileUrl(""));
                    post.setEntity(new FileEntity(new File(path), ContentType.APPLICATION_OCTET_STREAM));
                    HttpResponse response = ServerDiscovery.newHttpClient().execute(post);
                    checkStatus(response);
                    // The body is trimmed so that a trailing newline does not end up in the id
                    // passed on.
                    final String uuid = EntityUtils.toString(response.getEntity()).trim();
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            ArcAudioManager.INSTANCE.notifyUploadSuccess(uuid, FORMAT);
                        }
                    });
                } catch (Exception e) {
                    // Every exception lands here, including a non-2xx status from checkStatus. The
                    // failure names the local path because no id exists yet.
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            ArcAudioManager.INSTANCE.notifyUploadFailure(path, ArcError.UPLOAD_FAILED);
                        }
                    });
                }
            }
        });
    }

    /** Fetches the file stored under id into localPath. */
    public void downloadArcAudioFile(final String id, final String localPath) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = ServerDiscovery.newHttpClient().execute(new HttpGet(ServerDiscovery.getFileUrl(id)));
                    checkStatus(response);
                    // The whole body is read into memory and written at once; try-with-resources
                    // closes the file even if the write throws.
                    try (OutputStream out = new FileOutputStream(localPath)) {
                        out.write(EntityUtils.toByteArray(response.getEntity()));
                    }
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            ArcAudioManager.INSTANCE.notifyDownloadSuccess(id, FORMAT);
                        }
                    });
                } catch (final Exception e) {
                    // e is final so the posted runnable can capture it; download failures pass the
                    // exception on, unlike upload failures.
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            ArcAudioManager.INSTANCE.notifyDownloadFailure(id, FORMAT, ArcError.DOWNLOAD_FAILED, e);
                        }
                    });
                }
            }
        });
    }

    private static void checkStatus(HttpResponse response) throws IOException {
        int status = response.getStatusLine().getStatusCode();
        // Integer division keeps only the hundreds digit, so 200 to 299 pass; for example 404 /
        // 100 = 4, which fails.
        if (status / 100 != 2) {
            // The entity is consumed before throwing so that the connection can be released.
            EntityUtils.consume(response.getEntity());
            throw new IOException("voice file service answered " + status);
        }
    }

    private void onMain(Runnable task) {
        mainHandler.post(task);
    }

    /**
     * Playback callbacks arrive on the player thread, not the main looper.
     */
    public interface AudioRecorderHandler {
        void onAudioRecordingStartSuccess(String path);

        void onAudioRecordingFailed(String path, ArcError error);

        void onAudioPlaybackFinished(String path, boolean completed);

        void onAudioPlaybackFailed(String path, ArcError error);
    }

    /**
     * Records to a file and plays a file back, one playback at a time.
     */
    public static final class AudioRecorder {
        private final AudioRecorderHandler handler;
        /**
         * Volatile because stopPlayingAudioRecording clears it on the caller's thread while the
         * play loop reads it on the player thread.
         */
        private volatile boolean playing;
        private Thread playThread;

        AudioRecorder(AudioRecorderHandler handler) {
            this.handler = handler;
        }

        public void startRecordingAudio(String path, String pcmPath) {
            // A recording that never starts leaves no earlier message to upload.
            new File(path).delete();
            // The handler given to this recorder is told whether the recording started or failed.
            ArcAudioManager.INSTANCE.startRecording(path, path, handler);
        }

        public void stopRecordingAudio() {
            ArcAudioManager.INSTANCE.stopRecording();
        }

        /**
         * Synchronized with stop, and it stops and joins the old thread first, so two playbacks of
         * one recorder never overlap.
         */
        public synchronized void startPlayingAudioRecording(final String path) {
            stopPlayingAudioRecording();
            playing = true;
            playThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    play(path);
                }
            }, "AudioPlayer");
            playThread.start();
        }

        /** Stops a playback and waits for it to end; it reports onAudioPlaybackFinished(path, false). */
        public synchronized void stopPlayingAudioRecording() {
            // The loop ends at its next check of the flag; join then waits for that thread to
            // report and release the player.
            playing = false;
            Thread thread = playThread;
            playThread = null;
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    // The interrupt status is restored so the caller can still see it, although
                    // the old playback may still be running.
                    Thread.currentThread().interrupt();
                }
            }
        }

        private void play(String path) {
            GsmAudioStream stream = new GsmAudioStream();
            // Set only when the end of the file is reached, so a stopped playback reports false.
            boolean completed = false;
            try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
                stream.startPlayer();
                // readFully fills all 38 bytes or throws. For example, a 3,800-byte file plays 100
                // frames, which is 2 seconds at 20 ms each.
                byte[] frame = new byte[38];
                while (playing) {
                    try {
                        in.readFully(frame);
                    } catch (EOFException end) {
                        completed = true;
                        break;
                    }
                    stream.playFrame(frame);
                }
            } catch (Exception e) {
                // Open or read errors report a failure and return, so no finished callback
                // follows; the finally block still stops the player.
                handler.onAudioPlaybackFailed(path, ArcError.PLAYBACK_FAILED);
                return;
            } finally {
                stream.stopPlayer();
            }
            handler.onAudioPlaybackFinished(path, completed);
        }
    }
}
