/*
 * Round-trips byte arrays through Tea.encryptUsingTea and Tea.decryptUsingTea with the key Tea
 * itself holds. The inputs cover an empty string, short JSON, exactly one 8-byte block and a
 * mixed-script string of odd length. Both calls take an explicit length, so only that many leading
 * bytes are processed, and decryption reports a wrong key or a cut ciphertext by returning null.
 */
package com.tencent.zebra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Watermark files are stored Tea-encrypted and read back with the same key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeaRoundTripTest {

    /**
     * The same key bytes feed both directions, so encryption and decryption always agree on the
     * key.
     */
    private static final byte[] KEY = Tea.key.getBytes();

    @Test
    public void encryptedFileDecryptsToTheSameBytes() {
        for (String text : new String[] {"", "{\"watermark\":{}}", "12345678", "水印 watermark file with odd length"}) {
            byte[] plain = text.getBytes();
            byte[] cipher = Tea.encryptUsingTea(plain, plain.length, KEY);
            // The cipher length is always a whole number of 8-byte blocks, zero included.
            assertEquals(0, cipher.length % 8);
            if (plain.length > 0) {
                // Only the first plain.length bytes are compared, and they must differ from the
                // plaintext; the check is skipped for empty input, where there is nothing to
                // compare.
                assertFalse(Arrays.equals(plain, Arrays.copyOf(cipher, plain.length)));
            }
            assertArrayEquals(plain, Tea.decryptUsingTea(cipher, cipher.length, KEY));
        }
    }

    @Test
    public void onlyTheGivenLengthIsEncrypted() {
        byte[] buffer = "abcdefghXXXX".getBytes();
        // A length of 8 covers only abcdefgh, so the trailing XXXX never reaches the cipher, and
        // decryption returns exactly those 8 bytes.
        byte[] cipher = Tea.encryptUsingTea(buffer, 8, KEY);
        assertArrayEquals("abcdefgh".getBytes(), Tea.decryptUsingTea(cipher, cipher.length, KEY));
    }

    @Test
    public void wrongKeyOrBrokenDataGivesNull() {
        byte[] plain = "<watermark title=\"a\"/>".getBytes();
        byte[] cipher = Tea.encryptUsingTea(plain, plain.length, KEY);
        assertNull(Tea.decryptUsingTea(cipher, cipher.length, "another-key-0123".getBytes()));
        // Dropping 3 bytes leaves a length that is not a multiple of 8, which also yields null
        // rather than an exception.
        assertNull(Tea.decryptUsingTea(cipher, cipher.length - 3, KEY));
    }
}
