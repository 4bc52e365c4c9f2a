/*
 * Checks that DesCipher decrypts a credential only under the session key it was encrypted with,
 * rejects a hex credential cut short, and refuses an empty key. The static encrypt helper builds
 * the credentials the test feeds in. It uses DES in ECB mode with PKCS5 padding, keyed by the
 * UTF-8 bytes of the key, and returns the result as uppercase hex with two characters per byte.
 */
package com.bellemex.internal.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;

public class DesCipherTest {

    static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec reads the first 8 bytes of the array, so "session1" and "session2" (8 bytes
        // each) fill a key exactly.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void credentialDecryptsOnlyUnderItsSessionKey() throws Exception {
        String credential = encrypt("session1", "app-id");
        assertEquals("app-id", new DesCipher("session1").decrypt(credential));
        try {
            // fail runs only if decrypt returns, so this block passes only when decrypt throws
            // IllegalArgumentException.
            fail("decrypted under another key: " + new DesCipher("session2").decrypt(credential));
        } catch (IllegalArgumentException expected) {
        }
        try {
            // "app-id" is 6 bytes, padded to one 8-byte block, which is 16 hex characters;
            // dropping 2 leaves 7 bytes, which is not a whole block.
            fail("decrypted a cut credential: " + new DesCipher("session1").decrypt(credential.substring(2)));
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void missingSessionKeyIsRejected() {
        new DesCipher("");
    }
}
