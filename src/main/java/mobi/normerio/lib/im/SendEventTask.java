package mobi.normerio.lib.im;

/**
 * Sends a named event without data to the voice server.
 */
public class SendEventTask extends SendDataEventTask {
    public SendEventTask(String eventName) {
        super(eventName, "");
    }
}
