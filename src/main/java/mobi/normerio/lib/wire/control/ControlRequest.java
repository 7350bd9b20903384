/*
 * Fills the envelope's session request with the request type, the session id and the users in the
 * order given.
 */
package mobi.normerio.lib.wire.control;

import java.util.Arrays;

import mobi.tikl.wire.control.ControlProtos.Envelope;
import mobi.tikl.wire.control.ControlProtos.SessionRequest;

/**
 * A session request: START a session with the given users, or END the session sessionId.
 */
public class ControlRequest extends ControlMessage {
    public static final int START = 1;
    public static final int END = 2;

    public final int requestType;
    public final String sessionId;
    public final String[] users;

    public ControlRequest(int requestType, String sessionId, String... users) {
        this.requestType = requestType;
        this.sessionId = sessionId;
        this.users = users;
    }

    @Override
    public void fill(Envelope.Builder envelope) {
        // A call with no users sends an empty list; a null sessionId or a null users array fails
        // here with a NullPointerException.
        envelope.setSessionRequest(SessionRequest.newBuilder().setRequestType(requestType)
                .setSessionId(sessionId).addAllUsers(Arrays.asList(users)));
    }
}
