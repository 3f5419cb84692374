/*
 * Encrypts and decrypts strings with DES, using a key built from the key string's bytes and
 * carrying ciphertext as Base64. encrypt encodes the plaintext in charset, encrypts it and
 * Base64-encodes the result; decrypt reverses those steps. Both return null on a null argument or
 * on any exception, such as a key shorter than eight bytes, bad Base64 or a wrong key.
 */
package app.bluetooth3;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class StringCrypto {

    public String charset = "UTF8";
    public String algorithm = "DES";
    /**
     * Flags for android.util.Base64; 0 is DEFAULT, which breaks long output into lines, and decode
     * accepts those breaks.
     */
    public int base64Flags = 0;


    public StringCrypto() {
    }

    public String decrypt(String key, String message) {
        // Decrypts a Base64 encoded string
        if (key != null && message != null) {
            try {
                byte[] encryptedWithoutB64 = Base64.decode(message, this.base64Flags);
                // DESKeySpec uses only the first 8 key bytes, so keys sharing them give the same
                // cipher; fewer than 8 bytes throws and yields null.
                DESKeySpec desKeySpec = new DESKeySpec(key.getBytes(this.charset));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(this.algorithm);
                SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
                Cipher cipher = Cipher.getInstance(this.algorithm);
                // Mode 2 is Cipher.DECRYPT_MODE.
                cipher.init(2, secretKey);
                byte[] plainText = cipher.doFinal(encryptedWithoutB64);
                // Decodes with the platform default charset rather than the charset field; on
                // Android that default is UTF-8.
                return new String(plainText);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public String encrypt(String key, String message) {
        // Encrypts a string and encodes it as
        // a Base64 encoded string
        if (key != null && message != null) {
            try {
                //Key and its specification
                DESKeySpec desKeySpec = new DESKeySpec(key.getBytes(this.charset));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(this.algorithm);
                SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
                //Encrypt the message and Base64 Encode it
                byte[] plainText = message.getBytes(this.charset);
                Cipher cipher = Cipher.getInstance(this.algorithm);
                // Mode 1 is Cipher.ENCRYPT_MODE.
                cipher.init(1, secretKey);
                byte[] plainTextEncrypted = cipher.doFinal(plainText);
                String encryptedMsg = Base64.encodeToString(plainTextEncrypted, this.base64Flags);
                return encryptedMsg;
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
