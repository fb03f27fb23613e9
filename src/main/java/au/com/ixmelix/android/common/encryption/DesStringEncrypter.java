package au.com.ixmelix.android.common.encryption;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts single lines of text with DES under a pass phrase. Encrypted text is
 * Base64 without line breaks, so each encrypted line stays one line.
 */
public final class DesStringEncrypter {

    private static final String UTF_8 = "UTF-8";

    /**
     * A Cipher is not thread-safe, so one encrypter must not be used from two threads at once.
     */
    private final Cipher encryptCipher;

    private final Cipher decryptCipher;

    public DesStringEncrypter(String passPhrase) {
        try {
            // The key is the first 8 bytes of the MD5 digest of the pass phrase in UTF-8.
            byte[] digest = MessageDigest.getInstance("MD5").digest(passPhrase.getBytes(UTF_8));
            // MD5 gives 16 bytes, and the second 8 play no part in the key.
            SecretKey key = new SecretKeySpec(digest, 0, DESKeySpec.DES_KEY_LEN, "DES");
            // Changing the algorithm, mode, padding or key derivation makes lines written before
            // undecryptable. PKCS5 pads to 8-byte blocks, so a 5-byte line encrypts to 8 bytes,
            // which is 12 Base64 characters.
            encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, key);
            decryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, key);
        } catch (GeneralSecurityException | IOException e) {
            // The IOException caught is the UnsupportedEncodingException declared by
            // getBytes(String).
            throw new IllegalStateException("DES is not available", e);
        }
    }

    /**
     * A failure is reported as an IOException, like a failure to write the file the line goes to.
     */
    public String encrypt(String value) throws IOException {
        try {
            // doFinal resets the cipher, so the same one serves the next line.
            return Base64.encodeToString(encryptCipher.doFinal(value.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IOException("Could not encrypt the line", e);
        }
    }

    /**
     * A line that was not written by encrypt under the same pass phrase is reported as an
     * IOException, like a failure to read the file it comes from.
     */
    public String decrypt(String value) throws IOException {
        try {
            return new String(decryptCipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("Could not decrypt the line", e);
        }
    }

}
