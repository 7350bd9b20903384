package com.tortatix.easdk_base.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the sign key the server sends in its config: Base64 text of AES (ECB, PKCS5 padding)
 * under the SDK's transport key, which the account server shares.
 */
public class CryptoUtil {
    private static final String TRANSPORT_KEY = "easdk-config-key";

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }

    public static byte[] getDefaultKey() {
        return TRANSPORT_KEY.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
