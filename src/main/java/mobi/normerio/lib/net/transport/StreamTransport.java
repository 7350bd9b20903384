/*
 * Reads and writes length-delimited protobuf envelopes over one socket. performHandshake must run
 * first, because it opens the streams that reads and writes use. A read returns null on timeout or
 * after shutdown, and a clean end of stream shuts the link down itself. Writes and shutDown share
 * the object lock but reads don't take it, so a write can go ahead during a blocking read.
 */
package mobi.normerio.lib.net.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import mobi.normerio.lib.log.TaggedLogger;
import mobi.tikl.wire.control.ControlProtos.Envelope;

/**
 * Envelopes on a plain socket, each preceded by its varint length.
 */
public class StreamTransport implements Transport {
    protected Socket socket;
    protected InputStream in;
    protected OutputStream out;
    protected final TaggedLogger logger;

    public StreamTransport(Socket socket, TaggedLogger logger, int timeoutMs) {
        this.socket = socket;
        this.logger = logger;
        try {
            // With a timeout set, a read gives up after timeoutMs and returns null instead of
            // blocking forever; if the timeout can't be set, the failure is only logged.
            socket.setSoTimeout(timeoutMs);
        } catch (SocketException e) {
            logger.warnWithCause("setSoTimeout", e);
        }
    }

    @Override
    public boolean performHandshake(boolean isClient) {
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        completeHandshake();
        return true;
    }

    protected void completeHandshake() {
        logger.info("handshake complete");
    }

    @Override
    public Envelope readEnvelope() throws IOException {
        // Checked through a local copy because shutDown may clear the field from another thread.
        Socket current = socket;
        if (current == null) {
            return null;
        }
        try {
            Envelope envelope = Envelope.parseDelimitedFrom(in);
            if (envelope == null) {
                // the server closed the link
                shutDown();
            }
            return envelope;
        } catch (SocketTimeoutException e) {
            return null;
        }
    }

    @Override
    public synchronized void writeEnvelope(Envelope envelope) throws IOException {
        if (out == null) {
            throw new SocketException("not connected");
        }
        envelope.writeDelimitedTo(out);
        out.flush();
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    @Override
    public synchronized void shutDown() {
        Socket current = socket;
        // Cleared before the socket is closed, so reads started later see null and return at once.
        socket = null;
        if (current != null) {
            try {
                current.close();
            } catch (IOException e) {
                logger.warnWithCause("close", e);
            }
        }
    }
}
