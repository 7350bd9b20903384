package mobi.normerio.lib.audio;

/**
 * One 20 ms frame: 160 PCM samples and their 38-byte encoding.
 */
public final class AudioFrame {
    public short[] pcm;
    public byte[] encoded;
}
