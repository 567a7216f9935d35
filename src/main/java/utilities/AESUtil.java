/*
 * Encrypts a request's JSON for the server. Each call draws a new random IV, so the same text
 * gives a different result every time. The receiver must take the first 16 decoded bytes as the
 * IV. Worked length: a 20-byte text pads to 32 bytes, plus 16 bytes of IV makes 48 bytes, which
 * Base64 turns into 64 characters.
 */
package utilities;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the "packed" field: AES/CBC/PKCS5Padding with the key the server shares, a fresh IV in
 * front of the cipher text, all in Base64.
 */
public class AESUtil {
    /**
     * Its UTF-8 bytes are the AES key, so their count (16, 24 or 32) sets the key size; any other
     * length makes init throw InvalidKeyException.
     */
    private static final String KEY = "Footballization!";

    public static String encrypt(String plainText) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException, UnsupportedEncodingException,
            IllegalBlockSizeException, BadPaddingException {
        // 16 bytes, one AES block, which is the IV size CBC requires.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
        byte[] packed = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, packed, 0, iv.length);
        System.arraycopy(encrypted, 0, packed, iv.length, encrypted.length);
        // NO_WRAP keeps the output on one line with no line breaks, so it fits in a single form
        // field.
        return Base64.encodeToString(packed, Base64.NO_WRAP);
    }
}
