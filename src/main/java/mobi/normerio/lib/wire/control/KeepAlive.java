/*
 * Fills the envelope with an empty keep-alive body; the session id and time come from
 * SendControlTask.
 */
package mobi.normerio.lib.wire.control;

import mobi.tikl.wire.control.ControlProtos.Envelope;
import mobi.tikl.wire.control.ControlProtos.KeepAliveRequest;

public class KeepAlive extends ControlMessage {
    @Override
    public void fill(Envelope.Builder envelope) {
        envelope.setKeepAlive(KeepAliveRequest.getDefaultInstance());
    }
}
