package mobi.normerio.lib.wire.control;

import mobi.tikl.wire.control.ControlProtos.Envelope;

/**
 * A message the client sends on the control connection; it puts its body into the envelope.
 */
public abstract class ControlMessage {
    public abstract void fill(Envelope.Builder envelope);
}
