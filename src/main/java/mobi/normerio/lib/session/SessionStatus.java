package mobi.normerio.lib.session;

/**
 * State of the voice session: reachability of the service, the call and the mute switches.
 */
public enum SessionStatus {
    INSTANCE;

    private volatile boolean reachable;
    private volatile boolean connected;
    private volatile boolean selfMuted;
    private volatile boolean othersMuted;

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void muteSelf() {
        selfMuted = true;
    }

    public void unmuteSelf() {
        selfMuted = false;
    }

    public void muteOthers() {
        othersMuted = true;
    }

    public void unmuteOthers() {
        othersMuted = false;
    }

    /** In a call with the microphone open. */
    public boolean isTalking() {
        return connected && !selfMuted;
    }

    /** In a call with the others audible. */
    public boolean isListening() {
        return connected && !othersMuted;
    }
}
