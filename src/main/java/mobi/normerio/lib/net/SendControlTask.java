/*
 * Wraps a control message in an envelope with an empty session id and the current time, lets the
 * message fill in its body, then writes it at once on the calling thread.
 */
package mobi.normerio.lib.net;

import mobi.normerio.lib.wire.control.ControlMessage;
import mobi.tikl.wire.control.ControlProtos.Envelope;

final class SendControlTask implements Runnable {
    private final ServerConnection connection;
    private final ControlMessage message;

    SendControlTask(ServerConnection connection, ControlMessage message) {
        this.connection = connection;
        this.message = message;
    }

    @Override
    public void run() {
        Envelope.Builder envelope = Envelope.newBuilder().setSessionId("").setTimeStamp(System.currentTimeMillis());
        message.fill(envelope);
        new SendEnvelopeTask(connection, envelope.build()).run();
    }
}
