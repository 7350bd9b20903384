/*
 * Records on a background thread that reads frames from a GsmAudioStream and appends their encoded
 * bytes to the file until the shared volatile flag is cleared. startRecording first stops and
 * joins any earlier thread, so only one writer exists at a time, and both entry points hold the
 * class lock. A failure clears the flag and reports through the handler. The stream's recorder is
 * stopped on every path.
 */
package mobi.normerio.lib.im;

import com.zenviro.arcvoice.ArcError;
import com.zenviro.arcvoice.ArcVoice;

import java.io.FileOutputStream;
import java.io.OutputStream;

import mobi.normerio.lib.audio.AudioFrame;
import mobi.normerio.lib.audio.GsmAudioStream;

/**
 * Records a voice message from the microphone into a file of 38-byte frames, one per 20 ms. One
 * recording at a time; stopRecording returns once the file is complete.
 */
public final class AudioRecorder {
    private static volatile boolean recording;
    private static Thread recordThread;

    private AudioRecorder() {
    }

    public static synchronized void startRecording(final String recordingId, final String filename,
                                                   final ArcVoice.AudioRecorderHandler handler) {
        // Joining the old thread here, under the lock, keeps two recordings from writing at the
        // same time.
        stopRecording();
        recording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(recordingId, filename, handler);
            }
        }, "AudioRecorder");
        recordThread.start();
    }

    private static void record(String recordingId, String filename, ArcVoice.AudioRecorderHandler handler) {
        GsmAudioStream stream = new GsmAudioStream();
        try (OutputStream out = new FileOutputStream(filename)) {
            stream.initRecorder();
            if (handler != null) {
                handler.onAudioRecordingStartSuccess(recordingId);
            }
            while (recording) {
                AudioFrame frame = stream.readFrame();
                if (frame.encoded != null) {
                    out.write(frame.encoded);
                }
            }
        } catch (Exception e) {
            // Cleared so that the volume reads 0 after a failure.
            recording = false;
            if (handler != null) {
                handler.onAudioRecordingFailed(recordingId, ArcError.RECORDING_FAILED);
            }
        } finally {
            stream.stopRecorder();
        }
    }

    public static synchronized void stopRecording() {
        recording = false;
        Thread thread = recordThread;
        recordThread = null;
        if (thread != null) {
            try {
                // The thread ends only after its try block is left, so the file is already closed
                // when this returns.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static double getCurrentRecordingVolume() {
        return recording ? GsmAudioStream.getLastLevel() : 0;
    }
}
