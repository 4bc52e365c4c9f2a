package com.bellemex.internal.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * This class holds the DES Cipher implementation
 */
public class DesCipher {

    private static final String KEY_ENCRYPTION_SCHEME = "DES";

    private static final String HEX = "0123456789ABCDEF";
    private static final String CIPHER_ENCRYPTION_SCHEME = "DES/ECB/PKCS5Padding";

    private SecretKey key = null;
    private Cipher cipher = null;

    /**
     * Constructor of the class
     *
     * @param keyString : keystring to initialize the class
     */
    public DesCipher(String keyString) {

        try {
            DESKeySpec keySpec = new DESKeySpec(keyString.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ENCRYPTION_SCHEME);
            key = keyFactory.generateSecret(keySpec);

            cipher = Cipher.getInstance(CIPHER_ENCRYPTION_SCHEME);

        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException("Invalid key supplied", e);
        } catch (UnsupportedEncodingException e) {
        } catch (InvalidKeySpecException e) {
        } catch (NoSuchPaddingException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    /**
     * Returns the byte representation of the parameter
     *
     * @param data : the hex string to convert; a trailing odd character is ignored
     * @return : byte array of the string
     */
    protected static byte[] hexToBytes(String data) {
        int length = data.length() / 2;
        byte[] results = new byte[length];
        for (int k = 0; k < length; k++) {
            results[k] = (byte) (Integer.valueOf(data.substring(k * 2, k * 2 + 2), 16).intValue());
        }
        return results;
    }

    /**
     * Decrypts the string.
     *
     * @param data : the hex string to decrypt
     */
    public String decrypt(String data) {
        byte[] bytes = crypt(Cipher.DECRYPT_MODE, hexToBytes(data));
        String decrypted = null;
        try {
            decrypted = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return decrypted;
    }

    /**
     * Encrypts or decrypts.
     *
     * @param mode    : Cipher class mode
     * @param message : the bytes to encrypt/decrypt.
     * @return : the decrypted/encrypted bytes
     * @throws IllegalArgumentException : when the data does not decrypt under this key
     */
    private byte[] crypt(int mode, byte[] message) {
        try {
            cipher.init(mode, key);
            return cipher.doFinal(message);
        } catch (BadPaddingException e) {
            throw new IllegalArgumentException("Data does not decrypt under this key", e);
        } catch (IllegalBlockSizeException e) {
            throw new IllegalArgumentException("Data is not whole cipher blocks", e);
        } catch (Exception e) {
            throw new IllegalStateException("Cipher could not run", e);
        }
    }

}
