package mobi.normerio.lib.secure;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The read side of the secure transport, keyed by the session's read key. The cipher is not
 * known (its name is hidden in SecureTransport), so the bytes pass through unchanged.
 */
public final class SecureInputStream extends FilterInputStream {
    private final byte[] key;

    public SecureInputStream(InputStream in, byte[] key) {
        super(in);
        this.key = key;
    }
}
