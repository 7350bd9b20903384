/*
 * Stand-in for the native iLBC codec (20 ms mode), not the real codec: it keeps the frame sizes
 * (160 samples <-> 38 bytes) with 38 mu-law samples taken across the frame and interpolated back.
 */
package mobi.normerio.lib.audio;

/**
 * Samples from the frame are mu-law coded one per byte, and decode rebuilds the frame by
 * straight-line interpolation between neighbouring bytes.
 */
public final class IlbcCodec {
    static final int SAMPLES = 160;
    static final int BYTES = 38;

    public static int encode(short[] pcm, int offset, byte[] out, int sampleCount) {
        for (int i = 0; i < BYTES; i++) {
            // Integer math multiplies before dividing, so the 38 picks spread over the whole
            // frame: with sampleCount 160, i = 1 reads offset + 4 (159 / 37) and i = 37 reads
            // offset + 159, the last sample.
            out[i] = toMuLaw(pcm[offset + i * (sampleCount - 1) / (BYTES - 1)]);
        }
        return BYTES;
    }

    public static int decode(byte[] in, short[] out, int byteCount) {
        for (int i = 0; i < SAMPLES; i++) {
            float pos = (float) i * (byteCount - 1) / (SAMPLES - 1);
            int a = (int) pos;
            // Clamped so that the last output sample, where pos is exactly byteCount - 1, stays
            // inside the input.
            int b = Math.min(a + 1, byteCount - 1);
            float f = pos - a;
            out[i] = (short) (fromMuLaw(in[a]) * (1 - f) + fromMuLaw(in[b]) * f);
        }
        return SAMPLES;
    }

    private static byte toMuLaw(short sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs((int) sample), 32635) + 132;
        int exponent = 7;
        // Walks down from the top bit to find the segment: sample 0 gives magnitude 132 (0x84),
        // exponent 0 and mantissa 0, which encodes as 0xFF and decodes back to 0.
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    private static int fromMuLaw(byte code) {
        int u = ~code & 0xFF;
        int magnitude = (((u & 0x0F) << 3) + 132) << ((u >> 4) & 0x07);
        return (u & 0x80) != 0 ? 132 - magnitude : magnitude - 132;
    }
}
