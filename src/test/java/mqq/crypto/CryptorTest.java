/*
 * Tests the AesCipher and DesCipher implementations of Cryptor. Encrypting then decrypting with
 * one key must return the input; a missing key or null data must give null; and a different key
 * must not return the original bytes.
 */
package mqq.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class CryptorTest {

    private static final byte[] DATA = "photo settings".getBytes(StandardCharsets.UTF_8);

    /**
     * Sets the key and returns the same cipher, so keyed ciphers can be built inside array
     * initialisers.
     */
    private static Cryptor keyed(Cryptor cryptor, String key) {
        cryptor.setKey(key);
        return cryptor;
    }

    @Test
    public void encryptThenDecryptGivesTheInputBack() throws Exception {
        // The AES key is shorter than eight characters and the DES key is exactly eight.
        for (Cryptor cryptor : new Cryptor[] {keyed(new AesCipher(), "short"), keyed(new DesCipher(), "8charkey")}) {
            byte[] secret = cryptor.encrypt(DATA);
            assertFalse(Arrays.equals(DATA, secret));
            assertArrayEquals(DATA, cryptor.decrypt(secret));
        }
    }

    @Test
    public void nullKeyOrDataGivesNull() throws Exception {
        for (Cryptor cryptor : new Cryptor[] {new AesCipher(), new DesCipher()}) {
            // With no key set, both encrypt and decrypt must return null; after a key is set, null
            // data must still give null.
            assertNull(cryptor.encrypt(DATA));
            assertNull(cryptor.decrypt(DATA));
            cryptor.setKey("8charkey");
            assertNull(cryptor.encrypt(null));
            assertNull(cryptor.decrypt(null));
        }
    }

    @Test
    public void anotherKeyDoesNotDecrypt() throws Exception {
        Cryptor[][] pairs = {
            {keyed(new AesCipher(), "first key"), keyed(new AesCipher(), "other key")},
            {keyed(new DesCipher(), "firstkey"), keyed(new DesCipher(), "otherkey")},
        };
        for (Cryptor[] pair : pairs) {
            byte[] back;
            try {
                // Decrypting with the wrong key may throw instead of returning bytes; the test
                // treats that as a null result, which must not equal the data either.
                back = pair[1].decrypt(pair[0].encrypt(DATA));
            } catch (java.security.GeneralSecurityException e) {
                back = null;
            }
            assertFalse(Arrays.equals(DATA, back));
        }
    }
}
