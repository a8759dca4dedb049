/*
 * Encrypts a request body with AES in CBC mode with PKCS#5 padding and encodes bytes as Base64;
 * any cipher failure becomes an IllegalStateException.
 */
package com.tencent.ibg.common.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request body encodings of the JSON protocol: AES (CBC, PKCS#5, the protocol's key) and Base64.
 */
public class CryptoUtil {
    private static final byte[] AES_KEY = "ibg-protocol-key".getBytes();
    private static final byte[] AES_IV = new byte[16];

    public static byte[] encryptAes(byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
            // PKCS#5 padding always adds 1 to 16 bytes, so 20 bytes in give 32 out.
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("AES unavailable", e);
        }
    }

    public static byte[] encodeBase64(byte[] data) {
        // NO_WRAP keeps the output on one line, with no newline characters.
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
