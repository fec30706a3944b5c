package dnw.srvlic.crypto;

import java.security.GeneralSecurityException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish encryption under a list of keys, one after another.
 */
public class BlowFishCoder {
   private static final String ALGORITHM = "Blowfish";

   /**
    * Encrypt data with every key of the list, in the list's order.
    * @param keys
    * @param data
    * @return
    * @throws GeneralSecurityException
    */
   public static byte[] blowFishEncrypt(List<byte[]> keys, byte[] data) throws GeneralSecurityException {
      byte[] result = data;
      for (int i = 0; i < keys.size(); i++) {
         result = crypt(Cipher.ENCRYPT_MODE, keys.get(i), result);
      }
      return result;
   }

   /**
    * Decrypt data encrypted by blowFishEncrypt with the same keys, undoing them in reverse order.
    * @param keys
    * @param data
    * @return
    * @throws GeneralSecurityException if a key does not fit the data
    */
   public static byte[] blowFishDecrypt(List<byte[]> keys, byte[] data) throws GeneralSecurityException {
      byte[] result = data;
      for (int i = keys.size() - 1; i >= 0; i--) {
         result = crypt(Cipher.DECRYPT_MODE, keys.get(i), result);
      }
      return result;
   }

   private static byte[] crypt(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
      Cipher cipher = Cipher.getInstance(ALGORITHM);
      cipher.init(mode, new SecretKeySpec(key, ALGORITHM));
      return cipher.doFinal(data);
   }
}
