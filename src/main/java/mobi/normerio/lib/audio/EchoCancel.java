/*
 * Stand-in for the native echo canceller, not the real one: while open it takes the latest
 * far-end frame as the echo and removes it from the outgoing frame at a fixed share (more on
 * the loudspeaker).
 */
package mobi.normerio.lib.audio;

public final class EchoCancel {
    private boolean open;
    private boolean speaker;
    private short[] farEnd;

    public void open(int mode, int variant, int quality) {
        open = true;
    }

    public void close() {
        open = false;
        farEnd = null;
    }

    public void setSpeakerMode(boolean enabled) {
        speaker = enabled;
    }

    public void setIncomingAudio(short[] samples) {
        farEnd = samples;
    }

    /** 1 when out holds the cancelled frame, 0 when closed. */
    public int echoCancelOutgoingAudio(short[] in, short[] out, short delayMs, int flags) {
        if (!open) {
            return 0;
        }
        short[] echo = farEnd;
        float share = speaker ? 0.5f : 0.1f;
        for (int i = 0; i < out.length; i++) {
            int value = in[i] - (echo == null ? 0 : (int) (echo[i] * share));
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        }
        return 1;
    }
}
