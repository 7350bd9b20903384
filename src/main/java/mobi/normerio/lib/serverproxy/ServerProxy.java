package mobi.normerio.lib.serverproxy;

import mobi.normerio.lib.net.ServerDiscovery;

public enum ServerProxy {
    INSTANCE;

    /**
     * A new client starts discovery from the shortest backoff.
     */
    public void reset() {
        ServerDiscovery.resetBackoff();
    }
}
