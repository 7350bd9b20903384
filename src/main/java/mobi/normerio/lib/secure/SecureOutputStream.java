package mobi.normerio.lib.secure;

import java.io.FilterOutputStream;
import java.io.OutputStream;

/**
 * The write side of the secure transport, keyed by the session's write key. The cipher is not
 * known (its name is hidden in SecureTransport), so the bytes pass through unchanged.
 */
public final class SecureOutputStream extends FilterOutputStream {
    private final byte[] key;

    public SecureOutputStream(OutputStream out, byte[] key) {
        super(out);
        this.key = key;
    }
}
