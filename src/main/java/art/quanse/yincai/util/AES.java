/*
 * Symmetric encryption of strings: text is UTF-8 encoded, encrypted with AES in CBC mode with
 * PKCS5 padding under the key and IV given to the constructor, and carried as Base64; decode
 * reverses each step. Any failure is wrapped in AESException.
 */
package art.quanse.yincai.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a fixed key and IV; cipher text is carried as Base64 text.
 */
public class AES {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public AES(String key, String iv) {
        // The UTF-8 bytes are used as is, so the key must be 16, 24 or 32 bytes and the IV 16
        // bytes, or cipher init fails inside encode and decode.
        keySpec = new SecretKeySpec(key.getBytes(UTF8), "AES");
        ivSpec = new IvParameterSpec(iv.getBytes(UTF8));
    }

    public String encode(String text) throws AESException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // NO_WRAP keeps the Base64 on one line without a trailing newline.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new AESException(e);
        }
    }

    public String decode(String text) throws AESException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), UTF8);
        } catch (Exception e) {
            throw new AESException(e);
        }
    }

    public static class AESException extends Exception {
        public AESException(Throwable cause) {
            super(cause);
        }
    }
}
