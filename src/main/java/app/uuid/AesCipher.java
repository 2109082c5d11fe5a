/*
 * Encrypts or decrypts a byte array with AES in CBC mode with PKCS5 padding, and wraps any checked
 * failure in a RuntimeException.
 */
package app.uuid;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    /**
     * The mode is a Cipher mode constant such as Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE; a key
     * that is not a valid AES key length makes init throw.
     */
    public static byte[] crypt(int mode, byte[] data, byte[] key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is a zero-filled array one cipher block long.
            instance.init(mode, secretKeySpec, new IvParameterSpec(new byte[instance.getBlockSize()]));
            return instance.doFinal(data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
