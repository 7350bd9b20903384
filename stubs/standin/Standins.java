/* Starts the server stand-ins (the account, OneSDK, voice and network-check servers are not rebuilt;
   small stand-ins answer on this machine). Called by the tests and the start. */
package standin;

public final class Standins {
    private Standins() {
    }

    public static void startAll() {
        OneSdkServer.start();
        NetCheckServer.start();
        AccountServer.start();
        VoiceServer.start();
    }
}
