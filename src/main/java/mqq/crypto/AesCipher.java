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
    // Byte dumps of input and output are built but never used.
    StringBuffer inputDump = new StringBuffer();
    int i = data.length;
    for (int j = 0; ; j++)
    {
      if (j >= i)
      {
        SecretKeySpec keySpec = new SecretKeySpec(this.key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(2, keySpec, new IvParameterSpec(this.key.getBytes()));
        byte[] result = cipher.doFinal(data);
        StringBuffer outputDump = new StringBuffer();
        int k = result.length;
        for (int m = 0; ; m++)
        {
          if (m >= k)
            return result;
          byte b1 = result[m];
          outputDump.append(new StringBuilder(String.valueOf(b1)).append(" ").toString());
        }
      }
      byte b2 = data[j];
      inputDump.append(new StringBuilder(String.valueOf(b2)).append(" ").toString());
    }
  }

  @Override
  public final byte[] encrypt(byte[] data)
    throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
  {
    if ((this.key == null) || (data == null))
      return null;
    // Byte dumps of input and output are built but never used.
    StringBuffer inputDump = new StringBuffer();
    int i = data.length;
    for (int j = 0; ; j++)
    {
      if (j >= i)
      {
        SecretKeySpec keySpec = new SecretKeySpec(this.key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(1, keySpec, new IvParameterSpec(this.key.getBytes()));
        byte[] result = cipher.doFinal(data);
        StringBuffer outputDump = new StringBuffer();
        int k = result.length;
        for (int m = 0; ; m++)
        {
          if (m >= k)
            return result;
          byte b1 = result[m];
          outputDump.append(new StringBuilder(String.valueOf(b1)).append(" ").toString());
        }
      }
      byte b2 = data[j];
      inputDump.append(new StringBuilder(String.valueOf(b2)).append(" ").toString());
    }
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
      keyText = new StringBuilder(String.valueOf(keyText)).append("0").toString();
    }
  }
}
