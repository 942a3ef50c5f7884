/*
 * Encrypts and decrypts byte arrays with DES in CBC mode with PKCS5 padding. setKey stores the key
 * text unchanged, and on each call its UTF-8 bytes build both the DES key through SecretKeyFactory
 * and the IV. Both methods return null when no key is set or the data is null, and each call
 * creates a new Cipher.
 */
package mqq.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesCipher
  implements Cryptor
{
  private String key = null;

  @Override
  public final byte[] decrypt(byte[] data)
    throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    if ((this.key == null) || (data == null))
      return null;
    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    // DESKeySpec needs at least 8 key bytes and uses the first 8, while the IV for DES in CBC mode
    // must be exactly 8 bytes, so the key text must encode to 8 UTF-8 bytes, such as 8 ASCII
    // characters, or init throws.
    DESKeySpec keySpec = new DESKeySpec(this.key.getBytes("UTF-8"));
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    IvParameterSpec ivSpec = new IvParameterSpec(this.key.getBytes("UTF-8"));
    cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(keySpec), ivSpec);
    return cipher.doFinal(data);
  }

  @Override
  public final byte[] encrypt(byte[] data)
    throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    if ((this.key == null) || (data == null))
      return null;
    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    DESKeySpec keySpec = new DESKeySpec(this.key.getBytes("UTF-8"));
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    IvParameterSpec ivSpec = new IvParameterSpec(this.key.getBytes("UTF-8"));
    cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generateSecret(keySpec), ivSpec);
    return cipher.doFinal(data);
  }

  @Override
  public final void setKey(String keyText)
  {
    // A null key is ignored, which keeps any previous key.
    if (keyText != null)
      this.key = keyText;
  }
}
