/*
 * Stand-in for the native full-duplex audio engine (iLBC and Opus), not the real engine: it
 * records and plays 8 kHz mono through AudioRecord/AudioTrack and carries both kinds of frame in
 * the IlbcCodec stand-in's 38-byte form (no Opus codec is built).
 */
package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

public final class NativeAudio {
    private static final int RATE = 8000;
    private AudioRecord recorder;
    private AudioTrack player;
    private final short[] pcm = new short[IlbcCodec.SAMPLES];
    private final short[] decoded = new short[IlbcCodec.SAMPLES];
    private short latencyOffset;
    private int opusBitrate;
    private boolean speaker;
    private int lastSeq = -1;

    public void setLatencyOffset(short ms) {
        latencyOffset = ms;
    }

    public void setOpusBitrate(int bitsPerSecond) {
        opusBitrate = bitsPerSecond;
    }

    public void setSpeakerMode(boolean enabled) {
        speaker = enabled;
    }

    /** Opens recording and playback; the device rate is only a hint, the engine runs at 8 kHz. */
    public void open(int record, int play, int echoCancel, int deviceRate) {
        int recordBuffer = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
        recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, recordBuffer);
        recorder.startRecording();
        int playBuffer = Math.max(AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
        player = new AudioTrack(AudioManager.STREAM_VOICE_CALL, RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, playBuffer, AudioTrack.MODE_STREAM);
        player.play();
    }

    public void close(int how) {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public int readIlbcFrame(byte[] frame) {
        if (recorder == null || recorder.read(pcm, 0, pcm.length) < pcm.length) {
            return 0;
        }
        return IlbcCodec.encode(pcm, 0, frame, pcm.length);
    }

    public int readOpusFrame(byte[] frame) {
        return readIlbcFrame(frame);
    }

    public void writeIlbcFrameWithSeq(byte[] frame, short length, int seq) {
        writeOpusFrameWithSeq(frame, length, seq);
    }

    /** -1 for a frame that is not 38 bytes, one already played (by sequence) or no player. */
    public int writeOpusFrameWithSeq(byte[] frame, short length, int seq) {
        if (player == null || length != IlbcCodec.BYTES || frame.length < length || seq <= lastSeq) {
            return -1;
        }
        lastSeq = seq;
        IlbcCodec.decode(frame, decoded, length);
        return player.write(decoded, 0, decoded.length);
    }
}
