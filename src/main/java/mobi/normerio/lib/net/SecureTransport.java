/*
 * Client side of an encrypted stream transport. The handshake generates two symmetric keys,
 * encrypts them with the server's public key and sends them as a hello, then wraps the socket
 * streams so that writes use one key and reads use the other. performHandshake runs these steps in
 * a fixed order: keys first, because buildHello writes both keys and setupStreams hands them to
 * the secure streams. The hello goes out on the raw socket stream before the wrappers replace it.
 * Algorithm names are held as byte arrays and turned into strings at each lookup.
 */
package mobi.normerio.lib.net;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

import mobi.normerio.lib.log.TaggedLogger;
import mobi.normerio.lib.net.transport.StreamTransport;
import mobi.normerio.lib.secure.SecureInputStream;
import mobi.normerio.lib.secure.SecureOutputStream;

public final class SecureTransport extends StreamTransport {
    private byte[] cipherName = {};
    private byte[] keyFactoryName = {};
    private byte[] keyGenName = {};

    private byte[] writeKey;
    private byte[] readKey;

    public SecureTransport(Socket socket, TaggedLogger logger, int timeout) {
        super(socket, logger, timeout);
    }

    /**
     * Draws both keys from one generator with the same size setting. It must run before buildHello
     * or setupStreams, both of which read these two fields.
     */
    public void generateKeys() throws NoSuchAlgorithmException {
        KeyGenerator generator = KeyGenerator.getInstance(new String(keyGenName));
        generator.init(48);
        writeKey = generator.generateKey().getEncoded();
        readKey = generator.generateKey().getEncoded();
    }

    /**
     * Decodes the X.509 bytes from ServerPublicKey into a public key and initialises the cipher
     * for encryption with it. It then encrypts the whole hello buffer in a single doFinal call:
     * two zero bytes, four fixed bytes, the write key and then the read key.
     */
    private byte[] buildHello() throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        ServerPublicKey serverKey = new ServerPublicKey();
        X509EncodedKeySpec spec = new X509EncodedKeySpec(serverKey.publicKey);
        KeyFactory factory = KeyFactory.getInstance(new String(keyFactoryName));
        PublicKey publicKey = factory.generatePublic(spec);
        Cipher cipher = Cipher.getInstance(new String(cipherName));
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(64);
        DataOutputStream dos = new DataOutputStream(bos);
        // DataOutputStream writes the short as two big-endian bytes, so the buffer starts with two
        // zero bytes.
        dos.writeShort(0);
        dos.writeByte(212);
        dos.writeByte(154);
        dos.writeByte(48);
        dos.writeByte(19);
        // The write key precedes the read key here, and setupStreams pairs readKey with input and
        // writeKey with output. Swapping either place breaks the pairing between the two.
        dos.write(writeKey);
        dos.write(readKey);
        dos.flush();
        dos.close();
        return cipher.doFinal(bos.toByteArray());
    }

    /**
     * Replaces the inherited in and out streams with wrappers keyed per direction. It must run
     * only after the hello has been written on the raw socket stream.
     */
    private void setupStreams() throws IOException {
        in = new SecureInputStream(socket.getInputStream(), readKey);
        out = new SecureOutputStream(socket.getOutputStream(), writeKey);
    }

    /**
     * Ignores isClient and always acts as the client side. Any failure in key generation,
     * encryption or writing is replaced by a new IOException thrown through sneakyThrow. Callers
     * therefore receive a checked exception that this signature does not declare.
     */
    @Override
    public boolean performHandshake(boolean isClient) {
        try {
            generateKeys();
            byte[] hello = buildHello();
            new StringBuilder("Client Hello Length: ").append(hello.length);
            socket.getOutputStream().write(hello);
            socket.getOutputStream().flush();
            setupStreams();
            // The parent's completeHandshake runs only after the secure streams are in place.
            super.completeHandshake();
            return true;
        } catch (Exception e) {
            throw SecureTransport.<RuntimeException>sneakyThrow(new IOException("Secure Client Error while Hello"));
        }
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the throwable leaves unchanged. The
        // RuntimeException return type only lets callers write throw, which satisfies flow
        // analysis.
        throw (T) thrown;
    }
}
