package dnw.srvlic.crypto;

import java.io.IOException;
import java.util.Base64;

/**
 * Base64 text for the license envelope, the server keys and the serial numbers.
 */
public class Base64Coder {
   /**
    * Encode bytes as Base64 text, without line breaks.
    * @param data
    * @return
    */
   public static String base64Encoder(byte[] data) {
      return Base64.getEncoder().encodeToString(data);
   }

   /**
    * Decode Base64 text.
    * @param text
    * @return
    * @throws IOException if the text is not Base64
    */
   public static byte[] base64Decoder(String text) throws IOException {
      try {
         return Base64.getDecoder().decode(text);
      } catch (IllegalArgumentException e) {
         throw new IOException("Not Base64 text: " + e.getMessage(), e);
      }
   }
}
