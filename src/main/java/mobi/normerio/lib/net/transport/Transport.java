package mobi.normerio.lib.net.transport;

import java.io.IOException;
import java.net.Socket;

import mobi.tikl.wire.control.ControlProtos.Envelope;

public interface Transport {
    boolean performHandshake(boolean isClient);

    /** The next envelope, or null on a read timeout or after the link was shut down. */
    Envelope readEnvelope() throws IOException;

    void writeEnvelope(Envelope envelope) throws IOException;

    /** The socket, or null once shut down. */
    Socket getSocket();

    void shutDown();
}
