/*
 * Builds the event envelope when the task runs, not when it is created, so the session id and
 * timestamp are read at send time. The envelope is handed to the shared server connection.
 */
package mobi.normerio.lib.im;

import com.zenviro.arcvoice.client.ArcAudioManager;

import mobi.normerio.lib.net.ServerConnection;
import mobi.tikl.wire.control.ControlProtos.Envelope;
import mobi.tikl.wire.control.ControlProtos.Event;

/**
 * Sends a named event with its data to the voice server, under the audio session id.
 */
public class SendDataEventTask implements Runnable {
    private final String eventName;
    private final String eventData;

    public SendDataEventTask(String eventName, String eventData) {
        this.eventName = eventName;
        this.eventData = eventData;
    }

    @Override
    public void run() {
        // A missing session id is sent as an empty string, since protobuf setters reject null.
        String sessionId = ArcAudioManager.getSessionId();
        ServerConnection.getInstance().dispatchMessage(Envelope.newBuilder()
                .setSessionId(sessionId == null ? "" : sessionId)
                .setTimeStamp(System.currentTimeMillis())
                .setEvent(Event.newBuilder().setName(eventName).setData(eventData))
                .build());
    }
}
