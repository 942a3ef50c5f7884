package mqq.crypto;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

/**
 * A symmetric cipher keyed by text. Both methods return null when no key is set or the data is
 * null.
 */
public interface Cryptor {

    byte[] encrypt(byte[] data) throws GeneralSecurityException, UnsupportedEncodingException;

    byte[] decrypt(byte[] data) throws GeneralSecurityException, UnsupportedEncodingException;

    void setKey(String key);
}
