package mobi.normerio.lib.audio;

/**
 * A two-way audio path of a call. Frame-based channels (start, read, decodeIncoming) and stream
 * engines (startStream, read/write of iLBC and Opus frames) each override their half; the other
 * half does nothing.
 */
public abstract class AudioChannel {
    public void start() {
    }

    public void stop() {
    }

    public void setSpeakerMode(boolean enabled) {
    }

    public int read(byte[] frame) {
        return 0;
    }

    public int readEmpty(byte[] frame) {
        return 0;
    }

    public void discardFrame(byte[] frame, int offset, int length) {
    }

    public void decodeIncoming(byte[] encoded, int length) {
    }

    public boolean supportsLoopback() {
        return false;
    }

    public void startStream() {
    }

    public void stopStream() {
    }

    public int readIlbcFrame(byte[] frame) {
        return 0;
    }

    public int readOpusFrame(byte[] frame) {
        return 0;
    }

    public void writeIlbcFrame(byte[] frame, int sequence) {
    }

    public void writeOpusFrame(byte[] frame, int length, int sequence) {
    }

    public boolean supportsOpus() {
        return false;
    }
}
