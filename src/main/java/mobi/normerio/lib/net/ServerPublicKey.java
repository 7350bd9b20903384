/*
 * Holds X.509-encoded public key bytes that SecureTransport decodes when it builds each hello.
 */
package mobi.normerio.lib.net;

public final class ServerPublicKey {
    public byte[] publicKey = {};
}
