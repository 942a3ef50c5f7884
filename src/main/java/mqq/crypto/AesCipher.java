/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a key set
 * through setKey. setKey normalizes the text to exactly 16 characters, and on each call the same
 * key bytes build both the AES key and the IV. Until a key is set, or for null data, both methods
 * return null.
 */
package mqq.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher
  implements Cryptor
{
  private String key = null;

  @Override
  public final byte[] decrypt(byte[] data)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    if ((this.key == null) || (data == null))
      return null;
    // getBytes uses the platform default charset, so the 16 characters give the 16-byte key and IV
    // that AES-128 in CBC mode needs only when each character encodes to one byte.
    SecretKeySpec keySpec = new SecretKeySpec(this.key.getBytes(), "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(this.key.getBytes()));
    return cipher.doFinal(data);
  }

  @Override
  public final byte[] encrypt(byte[] data)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    if ((this.key == null) || (data == null))
      return null;
    SecretKeySpec keySpec = new SecretKeySpec(this.key.getBytes(), "AES");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(this.key.getBytes()));
    return cipher.doFinal(data);
  }

  @Override
  public final void setKey(String keyText)
  {
    if (keyText == null)
      return;
    // Pad with '0' up to 16 characters, then keep the first 16.
    for (int i = keyText.length(); ; i++)
    {
      if (i >= 16)
      {
        this.key = keyText.substring(0, 16);
        return;
      }
      keyText += "0";
    }
  }
}
