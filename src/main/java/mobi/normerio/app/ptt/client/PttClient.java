/*
 * Runs push-to-talk sessions with the voice server for the call manager. dial asks for a session
 * on a background thread. When the server agrees, it stores the session id, marks the shared
 * SessionStatus connected and reports the connect and the member status. hangUp sends END for the
 * stored id and reports the disconnect. sessionId is volatile because dial writes it on a worker
 * thread and hangUp reads it on the caller's thread.
 */
package mobi.normerio.app.ptt.client;

import com.zenviro.arcvoice.client.ArcVoiceCallManager;

import mobi.normerio.lib.net.ServerConnection;
import mobi.normerio.lib.session.SessionStatus;
import mobi.normerio.lib.system.TaskExecutor;
import mobi.normerio.lib.wire.control.ControlRequest;
import mobi.tikl.wire.control.ControlProtos.SessionResponse;

/**
 * Sets up and ends push-to-talk sessions with the voice server and reports them to the call
 * manager.
 */
public final class PttClient {
    private final ArcVoiceCallManager manager;
    private volatile String sessionId;

    public PttClient(ArcVoiceCallManager manager) {
        this.manager = manager;
    }

    /** Asks the server for a session with userName in the background. */
    public void dial(final String userName) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The callee is resolved to its full address name before the START request.
                String callee = manager.buildAddress(userName).fullName;
                SessionResponse response = new SessionRequester()
                        .waitForResponse(new ControlRequest(ControlRequest.START, "", callee));
                // A missing response, a non-zero result code or a refusal to proceed all count as
                // a failed call, and no session id is kept.
                if (response == null || response.getResultCode() != 0 || !response.getProceed()) {
                    manager.handleCallFailed();
                    return;
                }
                // The id is stored before the session is reported connected, so a hangUp that
                // follows the connect has a session to end.
                sessionId = response.getSessionId();
                SessionStatus.INSTANCE.setConnected(true);
                manager.notifyCallConnected();
                manager.dispatchCallStatus(response.getMembersList(), response.getDisconnected());
            }
        });
    }

    /** Ends the current session; nothing happens without one. */
    public void hangUp() {
        // Read once into a local, so the null check and the END request use the same id.
        String id = sessionId;
        if (id == null) {
            return;
        }
        // Cleared before sending, so a repeated hangUp returns early instead of ending the session
        // twice.
        sessionId = null;
        SessionStatus.INSTANCE.setConnected(false);
        ServerConnection.getInstance().dispatchControl(new ControlRequest(ControlRequest.END, id));
        manager.handleCallDisconnected();
    }
}
