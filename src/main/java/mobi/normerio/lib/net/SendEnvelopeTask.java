package mobi.normerio.lib.net;

import mobi.normerio.lib.net.transport.Transport;
import mobi.tikl.wire.control.ControlProtos.Envelope;

/**
 * Writes one envelope on the connection's current transport; it is dropped when there is none.
 */
final class SendEnvelopeTask implements Runnable {
    private final ServerConnection connection;
    private final Envelope envelope;

    SendEnvelopeTask(ServerConnection connection, Envelope envelope) {
        this.connection = connection;
        this.envelope = envelope;
    }

    @Override
    public void run() {
        Transport transport = connection.transport;
        if (transport == null) {
            return;
        }
        try {
            transport.writeEnvelope(envelope);
        } catch (Exception e) {
            // a broken link is noticed and rebuilt by the reading loop
        }
    }
}
